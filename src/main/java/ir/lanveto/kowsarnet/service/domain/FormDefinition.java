/*
 * Gson model for a form's title, help text and fields; only the "form_fields" list, parsed as
 * StatusItem entries, has a getter.
 */
package ir.lanveto.kowsarnet.service.domain;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FormDefinition {
    @SerializedName("form_title")
    private String formTitle;

    @SerializedName("form_help")
    private String formHelp;

    @SerializedName("form_fields")
    private List<StatusItem> groupCategories;

    public List<StatusItem> getGroupCategories() {
        return groupCategories;
    }
}
