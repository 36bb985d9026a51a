/*
 * Maps only the default_user key to a private string that has no accessor.
 */
package ir.lanveto.kowsarnet.service.domain;

import com.google.gson.annotations.SerializedName;

public class DefaultUserConfig {

    @SerializedName("default_user")
    private String defUser;

}
