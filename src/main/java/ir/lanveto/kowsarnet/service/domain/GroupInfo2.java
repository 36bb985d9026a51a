/*
 * A summary of a group as sent by the server: id, avatar URLs, icon, title, description, post and
 * member counts, the current user's role in the group, and its permission and content access
 * settings.
 */
package ir.lanveto.kowsarnet.service.domain;

import com.google.gson.annotations.SerializedName;

public class GroupInfo2 {

	/**
	 * Read from the JSON key guid, not id.
	 */
	@SerializedName("guid")
	private int id;

	@SerializedName("avatar_url")
	private GroupAvatarUrls avatarURL;

	@SerializedName("icon")
	private String iconURL;

	@SerializedName("title")
	private String title;

	@SerializedName("user_permission")
	private Visibility usersPermission;

	@SerializedName("description")
	private String description;

	@SerializedName("post_count")
	private int postCount;

	@SerializedName("members_count")
	private int membersCount;

	@SerializedName("content_access")
	private PostingRestriction contentAccess;

	@SerializedName("user_status")
	private GroupRole userInGroupStatus;



	public GroupAvatarUrls getAvatarURL() {
		return avatarURL;
	}
	/**
	 * Picks one URL from the avatar set through GroupAvatarUrls.getUrlForSize. It requires the
	 * avatar_url object to have been present in the parsed JSON.
	 */
	public String getAvatarURL(ImageSize size) {
		return avatarURL.getUrlForSize(size);
	}

	public String getDescription() {
		return description;
	}

	public int getId() {
		return id;
	}

	public int getMembersCount() {
		return membersCount;
	}

	public int getPostCount() {
		return postCount;
	}

	public String getTitle() {
		return title;
	}

	public GroupRole getUserInGroupStatus() {
		return userInGroupStatus;
	}
}
