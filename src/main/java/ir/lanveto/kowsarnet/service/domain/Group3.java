/*
 * Gson-mapped group record whose fields are filled from the server's JSON keys. Plain setters
 * change local state quietly. setPermittedAction and setUserInGroupStatus also post an
 * ActionOptionsHolder EDIT event on the default EventBus so listeners can redraw.
 * setUserInGroupStatus first calls the service API to check favorite or like state. The
 * description, brief description and interests are not separate fields; they are pulled from the
 * extraFields list by key. Equality depends only on the group id.
 */
package ir.lanveto.kowsarnet.service.domain;

import android.text.Html;

import com.google.gson.annotations.SerializedName;

import ir.lanveto.kowsarnet.content.ActionOptionsHolder;
import ir.lanveto.kowsarnet.content.EventType;

import app.api.KowsarnetServiceApi;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Group3
{
	@SerializedName("access_id")
	private int accessId;

	@SerializedName("avatar_url")
	private GroupAvatarUrls groupAvatarUrl;

	@SerializedName("certified")
	private String certified;

	@SerializedName("content_access")
	private PostingRestriction contentAccess;

	@SerializedName("time_created")
	private Date creationTime;

	@SerializedName("extra_fields")
	private List<ExtraField> extraFields;

	/**
	 * The form and definition objects below are kept as returned by the server and handed out
	 * unchanged by their getters.
	 */
	@SerializedName("group_setting")
	private GroupSettingsForm groupSetting;

	@SerializedName("groups_supervisors")
	private SupervisorForm groupSupervisor;

	/**
	 * May be absent in the JSON; getGroupSupervisors hides a null here behind an empty list.
	 */
	@SerializedName("supervisors")
	private List<User> groupSupervisors;

	@SerializedName("groups_categories")
	private FormDefinition groupsCategory;

	@SerializedName("groups_owners")
	private GroupOwnersForm groupsOwners;

	@SerializedName("guid")
	private long id;
	
	@SerializedName("notification_enabled")
	private boolean groupNotifEnable;

	@SerializedName("internal_categories")
	private InternalCategories internalCategories;

	@SerializedName("members_count")
	private int membersCount;

	@SerializedName("membership_request")
	private int membershipRequest;

	@SerializedName("title")
	private String name;

	@SerializedName("comment_not_joined_users")
	private boolean notJoinedUsersCanComment;

	@SerializedName("owner")
	private User owner;

	/**
	 * Wrapped in the inner holder class, whose "url" key carries the action; getGroupAction
	 * unwraps it.
	 */
	@SerializedName("action")
	private GroupPermittedAction permittedAction;

    @SerializedName("post_count")
	private int postCount;

	@SerializedName("comment_enabled")
	private boolean userCanComment;
	
    @SerializedName("edit_group")
    private boolean userCanEditGroup;

    @SerializedName("user_can_post")
	private boolean userCanPost;

    @SerializedName("remove_member")
    private boolean userCanRemoveMembers;

    @SerializedName("user_can_view_post")
	private boolean userCanViewPost;

	@SerializedName("user")
	private MembershipState userInGroup;
	
	@SerializedName("user_status")
	private GroupRole userInGroupStatus;

	@SerializedName("user_status_title")
	private String userInGroupStatusTitle;

	@SerializedName("user_permission")
	private Visibility userPermission;

    public boolean isUserCanEditGroup() {
        return userCanEditGroup;
    }

    public boolean isUserCanPost()
    {
    	return userCanPost;
    }

	public void setGroupAvatarUrl(GroupAvatarUrls groupAvatarUrl) {
		this.groupAvatarUrl = groupAvatarUrl;
	}

	public void setGroupNotifEnable(boolean groupNotifEnable) {
		this.groupNotifEnable = groupNotifEnable;
	}

	public void setId(long id) {
        this.id = id;
    }

    public void setMembersCount(int membersCount) {
		this.membersCount = membersCount;
	}

    public void setMembershipRequest(int membershipRequest) {
		this.membershipRequest = membershipRequest;
	}

    public void setName(String name) {
        this.name = name;
    }

	public void setPostCount(int postCount) {
        this.postCount = postCount;
    }

    public void setUserCanPost(boolean userCanPost) 
	{
		this.userCanPost = userCanPost;
	}

	public void setUserCanViewPost(boolean userCanViewPost) 
	{
		this.userCanViewPost = userCanViewPost;
	}

	/**
	 * Replaces any earlier action with a new wrapper, then posts an EDIT event carrying this
	 * group, so listeners see the new value when they handle it.
	 */
	protected void setPermittedAction(GroupAction groupAction) {
		permittedAction = new GroupPermittedAction(groupAction);

		ActionOptionsHolder event = new ActionOptionsHolder(this, EventType.EDIT);
		EventBus.getDefault().post(event);
	}
	
	/**
	 * The argument must be non-null, because isMember is called on it right away. Members get a
	 * favorite lookup and everyone else a like lookup. The EDIT event posted afterwards uses the
	 * three-argument ActionOptionsHolder constructor with true.
	 */
	protected void setUserInGroupStatus(GroupRole userInGroupStatus) {
		this.userInGroupStatus = userInGroupStatus;
        if ( this.userInGroupStatus.isMember() )
            KowsarnetServiceApi.getInstance().isFavorite(this);
        else
            KowsarnetServiceApi.getInstance().isLiked(this);

		ActionOptionsHolder event = new ActionOptionsHolder(this, EventType.EDIT, true);
		EventBus.getDefault().post(event);
	}

	public int getAccessId() 
	{
		return accessId;
	}
	
	/**
	 * Returns the first extra field whose key matches "briefdescription" in any case, parsed from
	 * HTML. It returns an empty string when the list is null or has no such key. Every entry's key
	 * must be non-null, since equalsIgnoreCase is called on it.
	 */
	public CharSequence getBriefDescription()
	{
		List<ExtraField> extraFields =  getExtraFields();
		if (extraFields != null)
		{
			for (ExtraField extraField : extraFields) 
			{
				if (extraField.getKey().equalsIgnoreCase("briefdescription"))
				{
					CharSequence summary = Html.fromHtml(extraField.getValue());
					return summary;
				}
			}
		}
		return "";
	}

	public String getCertified()
    {
		return certified;
	}

	public PostingRestriction getContentAccess() {
		return contentAccess;
	}

	/**
	 * Same lookup as getBriefDescription, keyed on "description". Matching is exact apart from
	 * case, so a "briefdescription" entry is never taken here.
	 */
	public CharSequence getDescription()
	{
		List<ExtraField> extraFields =  getExtraFields();
		if (extraFields != null)
        {
			for (ExtraField extraField : extraFields)
            {
				if (extraField.getKey().equalsIgnoreCase("description"))
                {
					CharSequence summary = Html.fromHtml(extraField.getValue());
					return summary;
				}
			}
		}
		return "";
	}

    /**
     * Two groups are equal when their ids match; no other field is compared.
     */
    @Override
	public boolean equals(Object other)
    {
        return (other instanceof Group3) && (((Group3)other).getId() == getId());
	}
	
	public List<ExtraField> getExtraFields() {
		return extraFields;
	}

    /**
     * Needs avatar URLs to be present, because the lookup is called on the field directly; the
     * choice of size is made in GroupAvatarUrls.
     */
    public String getGroupAvatarUrl(ImageSize size)
    {
    	return groupAvatarUrl.getUrlForSize(size);
    }

	public GroupSettingsForm getGroupSetting() {
		return groupSetting;
	}

	public SupervisorForm getGroupSupervisor() {
		return groupSupervisor;
	}

    /**
     * On null this returns a new empty list each time, so anything added to that list is not kept
     * on the group.
     */
    public List<User> getGroupSupervisors() {
       return
               groupSupervisors != null ?
                       groupSupervisors : new ArrayList<User>();
    }

	public FormDefinition getGroupsCategory() {
        return groupsCategory;
    }

    public GroupOwnersForm getGroupsOwners() {
		return groupsOwners;
	}

	public long getId() {
		return id;
	}

	/**
	 * Builds a new list on each call and appends the value arrays of every "interests[]" entry in
	 * list order. For example, two such entries holding [a] and [b, c] give [a, b, c]. The result
	 * is empty when nothing matches.
	 */
	public List<String> getInterests()
	{
		List<ExtraField> extraFields =  getExtraFields();
		List<String> interests = new ArrayList<>();

		if (extraFields != null)
        {
			for (ExtraField ef : extraFields)
            {
				if (ef.getKey().equalsIgnoreCase("interests[]"))
				{
					List<String> intArr = ef.getValueArray();
					interests.addAll(intArr);
				}
			}
		}

		return interests;
	}

	public InternalCategories getInternalCategories() {
		return internalCategories;
	}

	public int getMembersCount()
    {
		return membersCount;
	}

	public int getMembershipRequest()
    {
		return membershipRequest;
	}

	public String getName() {
		return name;
	}


	public User getOwner() {
		return owner;
	}

	/**
	 * Returns null when no permitted action has been set or parsed.
	 */
	public GroupAction getGroupAction() {
		return
				permittedAction != null?
						permittedAction.groupAction : null;
	}

    public int getPostCount() {
		return postCount;
	}

	public MembershipState getUserInGroup() {
		return userInGroup;
	}

	/**
	 * Falls back to GroupRole.None, so callers never get null for a missing status.
	 */
	public GroupRole getUserInGroupStatus() {
		return userInGroupStatus != null ? userInGroupStatus : GroupRole.None;
	}

	public String getUserInGroupStatusTitle() {
		return userInGroupStatusTitle;
	}

	public Visibility getUserPermission() {
		return userPermission;
	}

	public boolean isGroupNotifEnable() {
		return groupNotifEnable;
	}

	/**
	 * Inner holder matching the JSON shape of the "action" object; it holds only the action under
	 * the "url" key.
	 */
	private class GroupPermittedAction {
		@SerializedName("url")
		private GroupAction groupAction;

		protected GroupPermittedAction(GroupAction groupAction) {
			this.groupAction = groupAction;
		}
	}
}
