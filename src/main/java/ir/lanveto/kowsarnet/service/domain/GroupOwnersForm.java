/*
 * Form read from JSON whose form_fields key holds a single FormField.
 */
package ir.lanveto.kowsarnet.service.domain;

import com.google.gson.annotations.SerializedName;

public class GroupOwnersForm {

    @SerializedName("form_title")
    private String formTitle;

    @SerializedName("form_fields")
    private FormField groupOwnersFields;

    public FormField getGroupOwnersFields() {
        return groupOwnersFields;
    }
}
