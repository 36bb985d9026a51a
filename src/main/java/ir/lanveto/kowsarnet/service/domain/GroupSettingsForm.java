package ir.lanveto.kowsarnet.service.domain;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Like GroupOwnersForm, but form_fields is a list of ExtraField (key and value pairs).
 */
public class GroupSettingsForm {

    @SerializedName("form_title")
    private String formTitle;
    @SerializedName("form_fields")
    private List<ExtraField> groupSettingFields;

    public List<ExtraField> getGroupSettingFields() {
        return groupSettingFields;
    }

}
