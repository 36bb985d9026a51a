/*
 * User profile from JSON with id, username, name, avatar URLs, gender and a list of untyped
 * actions.
 */
package ir.lanveto.kowsarnet.service.domain;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserProfile {

    @SerializedName("id")
    private int id;
    @SerializedName("username")
    private String userName;
    @SerializedName("name")
    private String name;
    @SerializedName("avatar_url")
    private GroupAvatarUrls avatarUrl;
    @SerializedName("gender")
    private Tag gender;
    @SerializedName("actions")
    private List<Object> actions;

    public String getAvatarUrl() {
        // Returns only what getSmall gives for the avatar set; a missing avatar_url leaves
        // avatarUrl null and this line throws.
        return avatarUrl.getSmall();
    }

    public Tag getGender() {
        return gender;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

}
