/*
 * Describes one form field read from JSON. It holds title, numeric value, type, name, hint,
 * matching and service settings, and an icon flag. Only the icon is exposed, through getIcon.
 */
package ir.lanveto.kowsarnet.service.domain;

import com.google.gson.annotations.SerializedName;

public class FormField {

    @SerializedName("title")
    private String title;
    @SerializedName("value")
    private long value;
    @SerializedName("match_on")
    private String matchOn;
    /**
     * The JSON key icon is read as a full User object, not as an image reference.
     */
    @SerializedName("icon")
    private User person;
    @SerializedName("type")
    private String type;
    @SerializedName("name")
    private String name;
    @SerializedName("use_service")
    private boolean useService;
    @SerializedName("service")
    private String service;
    @SerializedName("match_owner")
    private String matchOwner;
    @SerializedName("generate_user_icon")
    private boolean generateUserIcon;
    @SerializedName("hint")
    private String hint;

    public User getIcon() {
        return person;
    }
}
