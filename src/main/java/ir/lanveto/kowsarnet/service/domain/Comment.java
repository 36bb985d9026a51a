/*
 * Models one comment as deserialized from JSON: id, owner, creation time, display and edit text,
 * the actions the UI may offer, and like state. The class also changes its own like state locally.
 * After that change it posts an ItemEdit event on the default EventBus so views showing the
 * comment can refresh. The four-argument constructor covers comments built on the client, which
 * have no actions, likes or edit text.
 */
package ir.lanveto.kowsarnet.service.domain;

import com.google.gson.annotations.SerializedName;

import ir.lanveto.kowsarnet.content.EventType;
import ir.lanveto.kowsarnet.content.ItemEdit;
import ir.lanveto.kowsarnet.util.AppUtils;

import java.util.Date;
import java.util.List;

import de.greenrobot.event.EventBus;

public class Comment {

    @SerializedName("id")
    private int id;
    @SerializedName("owner")
    private User owner;
    @SerializedName("time_created")
    private Date commentDate;
    @SerializedName("description")
    private String text;
    @SerializedName("base_description")
    private String textForEdit;
    @SerializedName("actions")
    private List<CommentAction> actions;
    @SerializedName("count_likes")
    private int likedCount;
    @SerializedName("user_like")
    private boolean currentUserLiked;
    @SerializedName("by_mobile")
    private boolean createdByMobile;
    @SerializedName("gender")
    private Tag gender;
    @SerializedName("roles")
    private MenuItem2 roles;

    public Comment() {
    }

    public List<CommentAction> getActions() {
        return actions;
    }

    public Date getCommentDate() {
        return commentDate;
    }

    public int getId() {
        return id;
    }

    public int getLikedCount() {
        return likedCount;
    }

    public User getOwner() {
        return owner;
    }

    /**
     * Converts newlines to break markup through AppUtils only when text is non-empty. Null or ""
     * is returned unchanged.
     */
    public String getText() {
        if (text != null && !text.equals(""))
            return AppUtils.convertNewlinesToBr(text);
        else return text;
    }

    public String getTextForEdit() {
        return textForEdit;
    }

    public boolean isCreatedByMobile() {
        return createdByMobile;
    }

    public boolean isCurrentUserLiked() {
        return currentUserLiked;
    }

    /**
     * The count moves by one on each call whatever the current flag is. With likedCount 4,
     * setLiked(post, true) gives 5, and calling it again gives 6. The post argument is only used
     * to build the ItemEdit event, so listeners can find the comment in its post.
     */
    public void setLiked(Post post, boolean val) {
        this.currentUserLiked = val;
        this.likedCount += (val ? 1 : -1);
        EventBus.getDefault().post(new ItemEdit(post, this, EventType.EDIT));
    }

    /**
     * Fields not set here keep their Java defaults: likedCount 0, currentUserLiked false, and
     * actions, textForEdit and roles null.
     */
    public Comment(int id, User owner, Date commentDate, String text) {
        this.id = id;
        this.owner = owner;
        this.commentDate = commentDate;
        this.text = text;
    }
}
