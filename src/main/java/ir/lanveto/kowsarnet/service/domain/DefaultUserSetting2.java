/*
 * Gson holder for a single default_user string setting, with no accessors.
 */
package ir.lanveto.kowsarnet.service.domain;

import com.google.gson.annotations.SerializedName;

public class DefaultUserSetting2 {

	@SerializedName("default_user")
	private String defUser;

}
