/*
 * Password actions, each tied to its wire string for Gson and toString.
 */
package ir.lanveto.kowsarnet.service.domain;

import com.google.gson.annotations.SerializedName;

public enum PasswordAction {

    @SerializedName("force_change")
    FORCE_CHANGE("force_change"),

    @SerializedName("update_password")
    UPDATE_PASSWORD("update_password");

    private final String value;

    PasswordAction(String value) {
        this.value = value;
    }

    /**
     * Returns "force_change" or "update_password", not the constant name.
     */
    @Override
    public String toString() {
        return value;
    }

}
