/*
 * Gson-mapped status entry holding value, title, status text and color, type, name, status and a
 * count kept as a string. Only the title, status text, color and selected flag are exposed;
 * selected is the one mutable field, so callers can mark an entry chosen after parsing.
 */
package ir.lanveto.kowsarnet.service.domain;

import com.google.gson.annotations.SerializedName;

public class StatusItem {

    @SerializedName("value")
    private String value;

    @SerializedName("title")
    private String title;

    @SerializedName("status_text")
    private String statusText;

    @SerializedName("status_color")
    private String statusColor;

    @SerializedName("selected")
    private boolean selected;

    @SerializedName("status")
    private String status;

    @SerializedName("type")
    private String type;

    @SerializedName("name")
    private String name;

    @SerializedName("count")
    private String count;

    /**
     * Color as the raw string sent by the server; it is not parsed here.
     */
    public String getStatusColor() {
        return statusColor;
    }

    public String getStatusText() {
        return statusText;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Changes only this in-memory object; nothing is sent back to the server.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
