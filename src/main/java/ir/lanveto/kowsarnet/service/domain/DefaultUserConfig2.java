/*
 * Gson model mapping the JSON key "default_user" to one string field.
 */
package ir.lanveto.kowsarnet.service.domain;

import com.google.gson.annotations.SerializedName;

public class DefaultUserConfig2 {
    @SerializedName("default_user")
    private String defUser;
}
