/*
 * User roles that Gson maps by their SerializedName strings, with toString returning the same
 * string. fromName converts a role name back by comparing it with each constant's string, and any
 * name that matches none of them maps to UserCurrentLevel, so callers never receive null.
 */
package ir.lanveto.kowsarnet.service.domain;

import com.google.gson.annotations.SerializedName;

public enum UserRole {

    @SerializedName("professor")
    Professor("professor"),

    @SerializedName("graduate")
    Graduate("graduate"),

    @SerializedName("school_manager")
    SchoolManager("school_manager"),

    @SerializedName("educational_assistant")
    EducationalAssistant("educational_assistant"),

    @SerializedName("province_educational_assistant")
    ProvinceEducationalAssistant("province_educational_assistant"),

    @SerializedName("cultural_assistant")
    CulturalAssistant("cultural_assistant"),

    @SerializedName("province_caltural_assistant")
    ProvinceCalturalAssistant("province_caltural_assistant"),

    @SerializedName("research_assistant")
    ResearchAssistant("research_assistant"),

    @SerializedName("province_research_assistant")
    ProvinceResearchAssistant("province_research_assistant"),

    @SerializedName("male")
    Male("male"),

    @SerializedName("systemic_user")
    SystemicUser("systemic_user"),

    /**
     * Also serves as the fallback result of fromName for unmatched names.
     */
    @SerializedName("user_current_level")
    UserCurrentLevel("user_current_level"),
    ;

    private final String value;

    UserRole(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return this.value;
    }

    /**
     * Case-sensitive linear match against toString: "graduate" gives Graduate, while "Graduate",
     * an unknown name or null gives UserCurrentLevel.
     */
    public static UserRole fromName(String roleName) {
        for (UserRole gp : UserRole.values()) {
            if (gp.toString().equals(roleName))
                return gp;
        }
        return UserCurrentLevel;
    }
}
