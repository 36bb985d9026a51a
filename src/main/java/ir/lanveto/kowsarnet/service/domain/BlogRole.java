/*
 * Gson fills the default_user string of the blogs entry in ModuleLinks.
 */
package ir.lanveto.kowsarnet.service.domain;

import com.google.gson.annotations.SerializedName;

public class BlogRole {
    @SerializedName("default_user")
    private String defUser;
}
