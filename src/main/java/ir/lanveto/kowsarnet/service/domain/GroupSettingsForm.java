package ir.lanveto.kowsarnet.service.domain;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Like GroupOwnersForm, but form_fields is a list of GroupSetting.
 */
public class GroupSettingsForm {

    @SerializedName("form_title")
    private String formTitle;
    @SerializedName("form_fields")
    private List<GroupSetting> groupSettingFields;

    public List<GroupSetting> getGroupSettingFields() {
        return groupSettingFields;
    }

}
