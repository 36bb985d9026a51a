/*
 * Lists post kinds, each with its JSON string. The edit_ variants mark edits of the base kinds.
 * fromName maps a raw string back to a constant, and toString gives the wire string.
 */
package ir.lanveto.kowsarnet.service.domain;

import com.google.gson.annotations.SerializedName;

public enum PostType {
    @SerializedName("text")
    Text("text"),
    @SerializedName("edit_text")
    Edit_Text("edit_text"),
    @SerializedName("sharedPost")
    SharedPost("sharedPost"),
    @SerializedName("edit_sharedPost")
    EditSharedPost("edit_sharedPost"),
    @SerializedName("image")
    Image("image"),
    @SerializedName("edit_image")
    EditImage("edit_image"),
    @SerializedName("documentation")
    Documentation("documentation"),
    @SerializedName("edit_documentation")
    Edit_Documentation("edit_documentation"),
    @SerializedName("media")
    Media("media"),
    @SerializedName("edit_media")
    Edit_Media("edit_media"),
    @SerializedName("file")
    File("file"),
    @SerializedName("edit_file")
    Edit_File("edit_file"),
    @SerializedName("poll")
    Poll("poll"),
    @SerializedName("edit_poll")
    EditPoll("edit_poll"),
    @SerializedName("group_suggestion")
    GroupSuggestion("group_suggestion");

    private final String value;

    PostType(String value) {
        this.value = value;
    }

    /**
     * Matches name against each wire value in turn. Any unmatched input, null included, falls back
     * to Text instead of failing. For example "poll" gives Poll, and "unknown" gives Text.
     */
    public static PostType fromName(String name) {
        for (PostType pt :
                values()) {
            if (pt.value.equals(name))
                return pt;
        }
        return Text;
    }

    @Override
    public String toString() {
        return value;
    }
}
