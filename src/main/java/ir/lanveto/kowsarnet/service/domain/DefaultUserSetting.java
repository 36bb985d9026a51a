/*
 * Maps the JSON default_user string onto a private field.
 */
package ir.lanveto.kowsarnet.service.domain;

import com.google.gson.annotations.SerializedName;

public class DefaultUserSetting {
    @SerializedName("default_user")
    private String defUser;
}
