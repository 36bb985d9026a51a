package ir.lanveto.kowsarnet.service.push_service;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One push message, read from the push payload with Gson and kept in PushDataStore until its
 * notification is tapped or replaced.
 */
@DatabaseTable(tableName = "push_message")
public class PushMessage {

    /**
     * Given by the store when the message is saved; 0 until then. It has no JSON mapping.
     */
    @DatabaseField(generatedId = true, columnName = "push_id")
    private int pushId;

    @SerializedName("type")
    @DatabaseField(columnName = "type", index = true)
    private PushType pushType;

    @SerializedName("alert")
    @DatabaseField(columnName = "alert")
    private String alert;

    @SerializedName("title")
    @DatabaseField(columnName = "title")
    private String title;

    /**
     * Where a tap leads, e.g. post_view://12; see PushTarget.
     */
    @SerializedName("uri")
    @DatabaseField(columnName = "uri")
    private String uri;

    /**
     * False for silent messages, which only ask for a sync.
     */
    @SerializedName("notify")
    @DatabaseField(columnName = "notify")
    private boolean notify;

    /**
     * The payload carries the sender as a nested object; ParseNotificationHandler copies its name
     * and icon here.
     */
    @DatabaseField(columnName = "sender_name")
    private String senderName;

    @DatabaseField(columnName = "sender_icon")
    private String senderIcon;

    public int getPushId() {
        return pushId;
    }

    public PushType getPushType() {
        return pushType;
    }

    public void setPushType(PushType pushType) {
        this.pushType = pushType;
    }

    public String getAlert() {
        return alert;
    }

    public void setAlert(String alert) {
        this.alert = alert;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public boolean isNotify() {
        return notify;
    }

    public void setNotify(boolean notify) {
        this.notify = notify;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getSenderIcon() {
        return senderIcon;
    }

    public void setSenderIcon(String senderIcon) {
        this.senderIcon = senderIcon;
    }
}
