/*
 * Post model filled by Gson that also serves as the live state of a post on screen. Each mutator
 * that changes comments, likes, comment settings, pin, group, status or reshares posts an event on
 * the default EventBus (ItemEdit, PostChangeEvent or PostActionEntry), so views update after the
 * change. Like updates keep a snapshot of the earlier like state, which toggleLike reads back. The
 * list of allowed actions is built lazily from the comment flag and the server's action items, and
 * refreshActions keeps it in step afterwards.
 */
package ir.lanveto.kowsarnet.service.domain;

import com.google.gson.annotations.SerializedName;

import ir.lanveto.kowsarnet.content.EventType;
import ir.lanveto.kowsarnet.content.ItemEdit;
import ir.lanveto.kowsarnet.content.PostActionEntry;
import ir.lanveto.kowsarnet.content.PostChangeEvent;
import ir.lanveto.kowsarnet.util.AppUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Post
{
    @SerializedName("guid")
    private int id;

    @SerializedName("description")
    private String content;

    @SerializedName("base_description")
    private String pureContent;

    @SerializedName("time_hint")
    private String timeHint;

    @SerializedName("time_created")
    private Date timeCreated;

    @SerializedName("time_updated")
    private Date timeUpdated;

    @SerializedName("owner")
    private User owner;

    @SerializedName("comment_count")
    private int commentsCount;

    @SerializedName("likes")
    private Reactions reactions;

    @SerializedName("likes_count")
    private int likedCount;

    @SerializedName("current_user_liked")
    private boolean currentUserLiked;

    @SerializedName("current_user_liked_type")
    private Reaction2 currentUserLikedType;

    /**
     * Like state saved by updateLikes and updateLikesIncremental before they overwrite it;
     * toggleLike restores currentUserLiked from here.
     */
    private boolean previousUserLiked;
    
    /**
     * Saved liked type from before the last like update; toggleLike does not put it back.
     */
    private Reaction2 previousLikedType;

    @SerializedName("hot_post")
    private boolean hotPost;

    @SerializedName("is_edited")
    private boolean isEdited;

    /**
     * Starts true, so a post is visible unless setVisible changes it.
     */
    private boolean visible = true;

    @SerializedName("comments")
    private List<Comment> lastComments;

    /**
     * Built on first call to getActions and cached; refreshActions then adds or removes only the
     * Comment entry.
     */
    private List<PostAction> actions;

    @SerializedName("post_type")
    private PostType postType = PostType.Text;

    @SerializedName("access_icon")
    private String accessMode;

    @SerializedName("url")
    private String url;

    @SerializedName("group")
    private Category group;

    @SerializedName("post_status")
    private PublishState status;

    @SerializedName("friendly_time")
    private String friendlyTime;

    @SerializedName("likes_status")
    private String likesStatus;

    /**
     * Raw server action list, unwrapped into actions by getActions.
     */
    @SerializedName("action_items")
    private List<PostActionItem> wrappedPermittedActions;

    @SerializedName("by_mobile")
    private boolean createdByMobile;

    @SerializedName("pin_group")
    private boolean pinGroup;

    @SerializedName("allow_comment")
    private boolean allowComment;

    @SerializedName("comment_enabled")
    private boolean commentEnabled;

    @SerializedName("reshare")
    private PostSummary reshareInfo;

    @SerializedName("reshare_count")
    private int resharedCount;

    public boolean isCommentEnabled() {
        return commentEnabled;
    }

    public boolean isCreatedByMobile() {
        return createdByMobile;
    }

    public boolean isCurrentUserLiked() {
        return currentUserLiked;
    }

    public boolean isEdited() {
        return isEdited;
    }

    public boolean isHotPost() {
        return hotPost;
    }

    public boolean isVisible() {
        return visible;
    }
    
    public boolean isPinGroup()
    {
    	return pinGroup;
    }

	/**
	 * Drops cached comments with the same id. The count is decremented once in any case, because
	 * lastComments holds only recent comments and the removed one may not be among them.
	 */
	public void removeComment(Comment comment) {
        for (int i = 0; lastComments != null && i < lastComments.size(); i++)
        {
            if (lastComments.get(i).getId() == comment.getId())
            {
                lastComments.remove(i);
            }
        }
        commentsCount--;

        ItemEdit commentEvent = new ItemEdit(this, comment, EventType.REMOVE);
        EventBus.getDefault().post(commentEvent);
    }

    /**
     * Only stores the flags and posts an EDIT event; the cached actions list keeps its Comment
     * entry until refreshActions is called.
     */
    public void updateCommentSettings(boolean allowCustomerComment, boolean usCommentEnable)
    {
        allowComment = allowCustomerComment;
        commentEnabled = usCommentEnable;
        PostActionEntry event = new PostActionEntry(this, EventType.EDIT);
        EventBus.getDefault().post(event);
    }

    public void setCommentEnabled(boolean commentEnabled) {
        this.commentEnabled = commentEnabled;
        PostActionEntry event = new PostActionEntry(this, EventType.EDIT);
        EventBus.getDefault().post(event);
    }
	
	public void setId(int id) {
		this.id = id;
	}

	public void setPreviousUserLiked(boolean previousUserLiked) {
		this.previousUserLiked = previousUserLiked;
	}
	
	public void setPreviousLikedType(Reaction2 previousLikedType) {
		this.previousLikedType = previousLikedType;
	}
	
	public void setVisible(boolean visible) {
		this.visible = visible;
	}
	
	public void setPinGroup(boolean pinGroup)
	{
		this.pinGroup = pinGroup;
	}

	/**
	 * Reverts the last like update using the snapshot. If the snapshot was false and the count is
	 * 6 after an incremental like, this sets liked to false and the count to 5.
	 */
	public void toggleLike() {
        currentUserLiked = isPreviousUserLiked();
        this.likedCount += isPreviousUserLiked()? 1 : -1;

        PostChangeEvent event = new PostChangeEvent(this, EventType.EDIT);
        EventBus.getDefault().post(event);
    }

    /**
     * Saves the current like state as the previous one, then takes the server's absolute values,
     * including the total count.
     */
    public void updateLikes(boolean currentUserLike, Reaction2 userLikedType, String likeStatus, int likesCount, Reactions reations) {
        setPreviousUserLiked(isCurrentUserLiked());
        setPreviousLikedType(getCurrentUserLikedType());

        this.reactions = reations;
        this.likesStatus = likeStatus;
        currentUserLikedType = userLikedType;
        currentUserLiked = currentUserLike;
        likedCount = likesCount;

        PostChangeEvent event = new PostChangeEvent(this, EventType.EDIT);
        EventBus.getDefault().post(event);
    }
    
    /**
     * Same as updateLikes but moves the count by one from the new state: from 5, liking gives 6
     * and unliking gives 4.
     */
    public void updateLikesIncremental(boolean currentUserLike, Reaction2 userLikedType, String likeStatus, Reactions reations) {
        setPreviousUserLiked(isCurrentUserLiked());
        setPreviousLikedType(getCurrentUserLikedType());

        this.reactions = reations;
        this.likesStatus = likeStatus;
        currentUserLikedType = userLikedType;
        currentUserLiked = currentUserLike;
        
        likedCount += currentUserLike? 1 : -1;

        PostChangeEvent event = new PostChangeEvent(this, EventType.EDIT);
        EventBus.getDefault().post(event);
    }
    
    public void updatePinGroup(boolean pinGroup)
    {
    	this.pinGroup = pinGroup;
    	PostActionEntry event = new PostActionEntry(this, EventType.EDIT);
        EventBus.getDefault().post(event);
    }

	/**
	 * The post must already have a group, because its category is set in place.
	 */
	public void updateGroup(String groupName) 
	{
		group.setCategory(groupName);
		PostActionEntry event = new PostActionEntry(this, EventType.EDIT);
        EventBus.getDefault().post(event);
	}

    public void updateStatus(PublishState  status) {
        this.status = status;
        PostActionEntry event = new PostActionEntry(this, EventType.EDIT);
        EventBus.getDefault().post(event);
    }

    /**
     * New comments go to the front, so the list stays newest first; the list is created on first
     * use.
     */
    public void addComment(Comment comment)
    {
        if (lastComments == null)
        {
            lastComments = new ArrayList<>();
        }
        lastComments.add(0, comment);
        commentsCount++;

        ItemEdit commentEvent = new ItemEdit(this, comment, EventType.ADD);
        EventBus.getDefault().post(commentEvent);
    }

    /**
     * Adds count to the reshare total, so a negative count lowers it.
     */
    public void addReshare(int count)
    {
        resharedCount = resharedCount + count;
        PostActionEntry clickActionEvent = new PostActionEntry(this, EventType.EDIT);
        EventBus.getDefault().post(clickActionEvent);
    }

	public String getAccessMode() {
		return accessMode;
	}

	public int getCommentsCount() {
		return commentsCount;
	}

	/**
	 * Non-empty content goes through newline-to-br conversion on every call; null or empty content
	 * is returned unchanged.
	 */
	public String getContent() {
        if (content != null && !content.equals("")) {
            return AppUtils.convertNewlinesToBr(content);
        }

        return content;
	}
	
	//post equality is checked by post id
	@Override
	public boolean equals(Object other) {
		return (other instanceof Post) && (((Post)other).getId() == getId());
	}

    public Reaction2 getCurrentUserLikedType() {
        return currentUserLikedType;
    }

	public String getFriendlyTime() {
		return friendlyTime;
	}

	public Category getGroup()
	{
		return group;
	}

	public int getId() {
		return id;
	}

	public List<Comment> getLastComments() {
		return lastComments;
	}
	
	public boolean isPreviousUserLiked() {
		return previousUserLiked;
	}
	
	public Reaction2 getPreviousLikedType()
	{
		return previousLikedType;
	}

	public int getLikedCount() {
		return likedCount;
	}

	public String getLikesStatus() 
	{
		return likesStatus;
	}

	public User getOwner() {
		return owner;
	}
	
	private class PostActionItem {
		@SerializedName("name")
		private PostAction postAction;
	}

	/**
	 * Built once: Like first, Comment if comments are allowed, then each server action in order.
	 * Later calls return the same cached list, even if allowComment has changed since.
	 */
	public List<PostAction> getActions()
	{
		if (actions == null)
		{
			actions = new ArrayList<>();

			actions.add(PostAction.Like);

            if (isAllowComment())
                actions.add(PostAction.Comment);
            else {
                if ( actions.contains(PostAction.Comment) )
                    actions.remove(PostAction.Comment);
            }

			if( wrappedPermittedActions != null)
			for(PostActionItem p : wrappedPermittedActions)
			{
				actions.add(p.postAction);
			}

		}
		return actions;
	}

    /**
     * Returns null and changes nothing if getActions has not run yet. Otherwise Comment is added
     * at the end when allowed and missing, or removed when disallowed.
     */
    public List<PostAction> refreshActions() {
        if (this.actions != null) {
            if (isAllowComment()) {
                if (!actions.contains(PostAction.Comment))
                    actions.add(PostAction.Comment);
            } else {
                if (actions.contains(PostAction.Comment))
                    actions.remove(PostAction.Comment);
            }
        }
        return actions;
    }

	public PostType getPostType() {
		return postType;
	}

	public String getPureContent() {
		return pureContent;
	}

	public Reactions getReactions() {
		return reactions;
	}

	public PostSummary getReshareInfo() {
		return reshareInfo;
	}

    public int getResharedCount() {
        return resharedCount;
    }

    public PublishState getStatus() {
		return status;
	}

	public String getTimeHint() {
		return timeHint;
	}

	public String getUrl() {
		return url;
	}

    public boolean isAllowComment() {
        return allowComment;
    }
}
