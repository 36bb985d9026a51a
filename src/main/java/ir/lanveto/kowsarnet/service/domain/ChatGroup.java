/*
 * A chat group entry parsed from JSON. It holds the group's avatar urls, id, title and
 * notification flag, its own id, name and icon, and an Audience type. It also has a pinned flag
 * that can be set locally.
 */
package ir.lanveto.kowsarnet.service.domain;

import com.google.gson.annotations.SerializedName;

public class ChatGroup {

    @SerializedName("avatar_url")
    private GroupAvatarUrls groupAvatarUrl;
    @SerializedName("group_id")
    private long groupId;
    @SerializedName("notification_enabled")
    private boolean groupNotificationEnabled;
    @SerializedName("title")
    private String groupTitle;

    @SerializedName("icon")
    private String icon;
    @SerializedName("id")
    private long id;
    @SerializedName("name")
    private String name;
    @SerializedName("type")
    private Audience type;

    private boolean pinned;

    public GroupAvatarUrls getGroupAvatarUrl() {
        return groupAvatarUrl;
    }

    public long getGroupId() {
        return groupId;
    }

    public String getGroupTitle() {
        return groupTitle;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Audience getType() {
        return type;
    }

    public boolean isPinned() {
        return pinned;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }
}
