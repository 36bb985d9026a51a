/*
 * Keys of group settings, covering membership, content access mode, thewire and comment options.
 * toString returns each key exactly as it is serialized.
 */
package ir.lanveto.kowsarnet.service.domain;

import com.google.gson.annotations.SerializedName;

public enum GroupSetting2 {

	@SerializedName("membership")
	Membership("membership"),
	@SerializedName("content_access_mode")
	ContentAccessMode("content_access_mode"),
	@SerializedName("thewire_enable")
	ThewireEnable("thewire_enable"),
	@SerializedName("comment_enable")
	CommentEnable("comment_enable"),
	@SerializedName("comment_membership_enable")
	CommentMembershipEnable("comment_membership_enable");

	private final String value;

	private GroupSetting2(final String text) {
		this.value = text;
	}

	@Override
	public String toString() {
		return value;
	}

}
