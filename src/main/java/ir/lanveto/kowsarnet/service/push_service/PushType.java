package ir.lanveto.kowsarnet.service.push_service;

import com.google.gson.annotations.SerializedName;

/**
 * Kind of a push message, read from its "type" field. The first seven are shown as notifications,
 * the others ask for a sync or record a connection test.
 */
public enum PushType {
    @SerializedName("advertisement")
    Advertisement,
    @SerializedName("post_view")
    PostView,
    @SerializedName("comment")
    Comment,
    @SerializedName("private_message_box")
    PrivateMessageBox,
    @SerializedName("system")
    System,
    @SerializedName("groups_changed")
    GroupsChanged,
    @SerializedName("notification_message_box")
    NotificationMessageBox,
    @SerializedName("avatar_changed")
    AvatarChanged,
    @SerializedName("profile_changed")
    ProfileChanged,
    @SerializedName("circles_changed")
    CirclesChanged,
    @SerializedName("friends_changed")
    FriendsChanged,
    @SerializedName("post_receptions_changed")
    PostReceptionsChanged,
    @SerializedName("connection_test")
    ConnectionTest
}
