/*
 * Gson model of a user: identity, names, avatar URLs, circles, role in a group, status badge,
 * friend, blocked and banned flags, roles and recommendation text. Identity rests on the id or the
 * username, which lets the fromId and fromUserName stubs match fully loaded users through equals.
 * isCurrentUser applies the same rule against the person info held by AppSettings. setFriend and
 * setCircles each post a CircleEvent of type EDIT on the default EventBus, so subscribers learn of
 * each such change.
 */
package ir.lanveto.kowsarnet.service.domain;

import com.google.gson.annotations.SerializedName;

import de.greenrobot.event.EventBus;

import ir.lanveto.kowsarnet.app.AppSettings;
import ir.lanveto.kowsarnet.content.CircleEvent;
import ir.lanveto.kowsarnet.content.EventType;

import java.util.List;

public class User {

	@SerializedName("id")
	private long id;

	@SerializedName("name")
	private String name;

	@SerializedName("avatar_url")
	private GroupAvatarUrls avatarUrl;

	@SerializedName("full_name")
	private String fullName;

	@SerializedName("username")
	private String userName;

	@SerializedName("collections")
	private List<Group2> circles;

	@SerializedName("user_status")
	private GroupRole userInGroupStatus;

	@SerializedName("user_status_title")
	private String userInGroupStatusTitle;

	@SerializedName("status")
	private PersonStatus personStatus;

	@SerializedName("is_admin")
	private boolean isAdmin;

	@SerializedName("gender")
	private Tag gender;

	@SerializedName("is_friend")
	private boolean isFriend;

	@SerializedName("is_blocked")
	private boolean isBlock;

	@SerializedName("isBanned")
	private boolean isBanned;

	@SerializedName("ban_hint")
	private String banHint;

	@SerializedName("can_remove")
	private boolean canRemove;

	@SerializedName("roles")
	private List<MenuItem2> listRules;

	@SerializedName("url")
	private String url;

	@SerializedName("recommend_reason")
	private String recommendReason;

	@SerializedName("recommend_content")
	private String recommendContent;

	/**
	 * Builds a stub carrying only the id, enough for equals to match a loaded user with the same
	 * non-zero id.
	 */
	public static User fromId(long id) {
		User user = new User();
		user.id = id;
		return user;
	}

	/**
	 * Builds a stub carrying only the username. Its id stays 0, so equals falls back to the
	 * case-insensitive username match.
	 */
	public static User fromUserName(String userName) {
		User user = new User();
		user.userName = userName;
		return user;
	}

	public String getAvatarUrl(ImageSize imageSize) {
		return avatarUrl.getUrlForSize(imageSize);
	}

	public String getBanHint() {
		return banHint;
	}

	public List<Group2> getCircles() {
		return circles;
	}

	/**
	 * Two users are equal when their ids match and are set (non-zero), or else when their
	 * usernames match ignoring case. The username branch applies only when the other user's
	 * username is non-null.
	 */
	@Override
	public boolean equals(Object another) {
		// For example, fromUserName("abc") compared with a loaded user whose id is 7 and username
		// is ABC skips the id branch because its own id is 0, then matches on the username.
		return another instanceof User && getId() != 0 && ((User) another).getId() == getId()
				|| another instanceof User
				&& ((User) another).getUserName() != null
				&& ((User) another).getUserName().equalsIgnoreCase(
				getUserName());
	}

	public String getFullName() {
		return fullName;
	}

	public Tag getGender() {
		return gender;
	}

	public long getId() {
		return id;
	}

	public List<MenuItem2> getListRules() {
		return listRules;
	}

	public String getName2() {
		return name;
	}

	public PersonStatus getPersonStatus() {
		return personStatus;
	}

	public String getRecommendContent() {
		return recommendContent;
	}

	public String getRecommendReason() {
		return recommendReason;
	}

	public String getUrl() {
		return url;
	}

	public String getUserInGroupStatusTitle() {
		return userInGroupStatusTitle;
	}

	public String getUserName() {
		return userName;
	}

	public boolean isAdmin() {
		return isAdmin;
	}

	public boolean isBanned() {
		return isBanned;
	}

	public boolean isBlock() {
		return isBlock;
	}

	public boolean canRemove() {
		return canRemove;
	}

	@Override
	public String toString() {
		return getName2();
	}

	public boolean isCurrentUser() {
		return equals(AppSettings.getInstance().getPersonInfo());
	}

	public boolean isFriend() {
		return isFriend;
	}

	public void setFriend(boolean friend) {
		isFriend = friend;
		// Unfriending also empties the circle list in place, when there is one, before the event
		// is posted.
		if (!friend && circles != null) {
			circles.clear();
		}
		// Posted after the fields change, so subscribers read the new state.
		EventBus.getDefault().post(new CircleEvent(this, EventType.EDIT));
	}

	public void setBlock(boolean block) {
		isBlock = block;
	}

	public void setCircles(List<Group2> cirlces) {
		circles = cirlces;
		EventBus.getDefault().post(new CircleEvent(this, EventType.EDIT));
	}
}
