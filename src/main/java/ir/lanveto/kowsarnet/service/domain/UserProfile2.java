/*
 * User subtype adding rating details, grouped profile fields and a notification flag. findField
 * searches the categories for a field named by a ProfileFieldKey.
 */
package ir.lanveto.kowsarnet.service.domain;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserProfile2
        extends User {

    @SerializedName("details")
    private RatingScore details;

    @SerializedName("profile_fields")
    private List<FieldCategory> profileCategories;

    @SerializedName("notification_enabled")
    private boolean userNotifEnable;

    /**
     * Scans categories and then fields in list order, matching names case-insensitively, and
     * returns the first hit, so "Email" matches EMAIL. It returns null when nothing matches and
     * throws NullPointerException if profileCategories is null.
     */
    public CategoryField findField(ProfileFieldKey key) {
        for (FieldCategory category : getProfileCategories()) {
            for (CategoryField field : category.getFields()) {
                if (field.getName().equalsIgnoreCase(key.getName())) {
                    return field;
                }
            }
        }

        return null;
    }

    public List<FieldCategory> getProfileCategories() {
        return profileCategories;
    }

    public RatingScore getDetails() {
        return details;
    }


    /**
     * Each key's name is the field name that findField compares against.
     */
    public enum ProfileFieldKey {

        NAME("name"),

        EMAIL("email"),

        MOBILE_NUMBER("mobile_number"),

        BACKUP_MOBILE_NUMBER("backup_mobile_number");

        private String name;

        ProfileFieldKey(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

    }
}
