/*
 * Gson-mapped menu entry; key, icon, icon type and tooltip have getters, while class and style are
 * parsed but not exposed.
 */
package ir.lanveto.kowsarnet.service.domain;

import com.google.gson.annotations.SerializedName;

public class MenuItem2 {
    @SerializedName("key")
    private String key;

    /**
     * JSON key "class" is a Java keyword, hence the prefixed field name.
     */
    @SerializedName("class")
    private String mClass;

    @SerializedName("tooltip")
    private String toolTip;

    @SerializedName("icon")
    private String icon;

    @SerializedName("icon-type")
    private String iconType;

    @SerializedName("style")
    private String style;

    public String getIcon() {
        return icon;
    }

    public String getIconType() {
        return iconType;
    }

    public String getKey() {
        return key;
    }

    public String getTooltip() {
        return toolTip;
    }
}
