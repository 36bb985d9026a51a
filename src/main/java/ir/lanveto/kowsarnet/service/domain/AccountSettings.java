/*
 * Holds account-level settings read from JSON: two boolean flags for password change and profile
 * update, an agreement text, and a sidebar menu that nests a school group. Only the agreement
 * text, the sidebar menu, the school group and its numeric guid have getters, so callers walk
 * getSidebarMenu().getSchoolGroup().getGuid() to reach the group id.
 */
package ir.lanveto.kowsarnet.service.domain;

import com.google.gson.annotations.SerializedName;

public class AccountSettings {

    @SerializedName("change_password")
    private boolean changePassword;

    @SerializedName("update_profile_info")
    private boolean updateProfileInfo;

    @SerializedName("agreement")
    private String agreementText;

    @SerializedName("sidebar_menu")
    private SidebarMenu sidebarMenu;

    public String getAgreementText() {
        return agreementText;
    }

    public SidebarMenu getSidebarMenu() {
        return sidebarMenu;
    }

    /**
     * The school group is the only entry this sidebar menu maps, and it stays null when the JSON
     * has no school_group key.
     */
    public class SidebarMenu {

        @SerializedName("school_group")
        private SchoolGroup schoolGroup;

        public SchoolGroup getSchoolGroup() {
            return schoolGroup;
        }

        /**
         * The type and name keys are kept but not exposed; only guid can be read.
         */
        public class SchoolGroup {

            @SerializedName("guid")
            private long guid;

            @SerializedName("type")
            private String type;

            @SerializedName("name")
            private String name;

            public long getGuid() {
                return guid;
            }

        }
    }


}
