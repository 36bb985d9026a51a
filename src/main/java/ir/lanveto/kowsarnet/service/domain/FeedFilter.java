/*
 * Feed filter kinds, each pairing its wire string with the class of the object the filter is
 * scoped to: a User, a Group2 or a Group3. All, Mentions, Commented and Liked take no context
 * object, so getContextType returns null for them.
 */
package ir.lanveto.kowsarnet.service.domain;

import com.google.gson.annotations.SerializedName;

public enum FeedFilter {

	@SerializedName("all")
	All("all", null),
	@SerializedName("user")
	User("user", ir.lanveto.kowsarnet.service.domain.User.class),
	@SerializedName("collection")
	Circle("collection", Group2.class),
	@SerializedName("group")
	Group("group", Group3.class),
	@SerializedName("mentions")
	Mentions("mentions", null),
	@SerializedName("has-comment")
	Commented("has-comment", null),
	@SerializedName("has-liked")
	Liked("has-liked", null);

	private final String value;
	private final Class<?> contextType;

	private FeedFilter(final String text, Class<?> type) {
		this.value = text;
		this.contextType = type;
	}

	public Class<?> getContextType() {
		return contextType;
	}

	@Override
	public String toString() {
		return value;
	}

}
