/*
 * The server's reply to creating a group. It holds creation and new-group flags, the group's guid
 * and name, a message, and two link strings. Only the guid, name and message have getters.
 */
package ir.lanveto.kowsarnet.service.domain;

import com.google.gson.annotations.SerializedName;

public class GroupCreateResponse {
    @SerializedName("group_created")
    private boolean groupCreated;
    @SerializedName("group_guid")
    private long groupGuid;
    @SerializedName("group_name")
    private String groupName;
    @SerializedName("is_new_group")
    private boolean isNewGroup;
    @SerializedName("message")
    private String message;
    @SerializedName("uri")
    private String uri;
    @SerializedName("url")
    private String url;

    public long getGroupGuid() {
        return groupGuid;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getMessage() {
        return message;
    }
}
