/*
 * Lists the actions the UI can offer on a comment. Each constant pairs a JSON wire value with an
 * Android menu item id, and fromId maps a tapped menu id back to a constant. A constant can run
 * its request on the KowsarnetServiceApi singleton, either blocking or with a FutureCallback. It
 * also picks the localized label and progress text, which depend on the comment's like state. When
 * the call succeeds, onActionDoneSuccessfully updates the local Post or Comment and posts EventBus
 * events. It returns the message to show. Only Like, Delete and Edit have network requests; the
 * rest serve as labels.
 */
package ir.lanveto.kowsarnet.service.domain;

import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.os.Bundle;

import com.google.gson.annotations.SerializedName;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.app.KowsarnetApplication;
import ir.lanveto.kowsarnet.content.EventType;
import ir.lanveto.kowsarnet.content.ItemEdit;

import app.api.KowsarnetServiceApi;

import com.koushikdutta.async.future.FutureCallback;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.concurrent.ExecutionException;

public enum CommentAction {

    @SerializedName("Like")
    Like("Like", R.id.action_like),
    @SerializedName("edit")
    Edit("edit", R.id.action_edit),
    @SerializedName("copy")
    Copy("copy", R.id.action_copy),
    @SerializedName("reply_comments")
    Reply("reply_comments", R.id.action_reply),
    @SerializedName("comment_action")
    CommentActivity("comment_action", R.id.action_comment_activity),
    @SerializedName("delete")
    Delete("delete", R.id.action_delete),
    @SerializedName("report")
    Report("report", R.id.action_report);

    /**
     * The string used in JSON and returned by toString. id is the R.id menu item this action is
     * bound to.
     */
    private final String value;
    private int id;

    private CommentAction(String value, int id) {
        this.value = value;
        this.id = id;
    }

    /**
     * Linear scan over all constants. Returns null when no constant uses the given menu id, so
     * callers must handle null.
     */
    public static CommentAction fromId(int id) {
        for (CommentAction a :
                values()) {
            if (a.getId() == id) {
                return a;
            }
        }
        return null;
    }

    /**
     * Blocking form; only Like, Delete and Edit reach the service. Every other constant falls out
     * of the switch and throws UnsupportedOperationException.
     */
    public BaseResponse<ApiResponse> doAction(Comment comment, Bundle arguments) throws AuthenticatorException,
            OperationCanceledException, IOException, InterruptedException, ExecutionException {
        switch (this) {
            case Like:
                return KowsarnetServiceApi.getInstance().unlikeComment(comment);
            case Delete:
                return KowsarnetServiceApi.getInstance().likeComment(comment);
            case Edit:
                // With no arguments Bundle the new text is "". If the Bundle lacks the
                // comment_text key, Bundle.getString gives null, and that null is passed on.
                String commentText = (arguments != null ? arguments.getString("comment_text") : "");
                return KowsarnetServiceApi.getInstance().editComment(comment, commentText);
        }
        throw new UnsupportedOperationException();
    }

    /**
     * Async counterpart of doAction with the same dispatch. Unsupported constants do not throw:
     * they complete the callback at once with an UnsupportedOperationException and a null result.
     */
    public void doActionAsync(Comment comment, Bundle arguments, FutureCallback<BaseResponse<ApiResponse>> resultCallback) {
        switch (this) {
            case Like:
                KowsarnetServiceApi.getInstance().unlikeCommentAsync(comment, resultCallback);
                return;
            case Delete:
                KowsarnetServiceApi.getInstance().likeCommentAsync(comment, resultCallback);
                return;
            case Edit:
                String commentText = (arguments != null ? arguments.getString("comment_text") : "");
                KowsarnetServiceApi.getInstance().editCommentAsync(comment, commentText, resultCallback);
                return;
        }
        //otherwise
        resultCallback.onCompleted(new UnsupportedOperationException(), null);
    }

    /**
     * Label depends on the comment. Like switches between the like and dislike strings on
     * currentUserLiked. Constants not in the switch would return null.
     */
    public String getDisplayName(Comment comment) {
        switch (this) {
            case Like:
                if (comment.isCurrentUserLiked())
                    return KowsarnetApplication.getAppContext().getString(R.string.dislike_comment);
                else return KowsarnetApplication.getAppContext().getString(R.string.like_comment);
            case Edit:
                return KowsarnetApplication.getAppContext().getString(R.string.edit_comment);
            case Delete:
                return KowsarnetApplication.getAppContext().getString(R.string.delete_comment);
            case Copy:
                return KowsarnetApplication.getAppContext().getString(R.string.copy_comment);
            case Report:
                return KowsarnetApplication.getAppContext().getString(R.string.report_comment);
            case Reply:
                return KowsarnetApplication.getAppContext().getString(R.string.reply_comments);
            case CommentActivity:
                // Likes drive the activity title. With 0 likes it is empty. With 1 it uses the
                // one-person format. With 3 it uses the more-than-one format filled with "3".
                return (comment.getLikedCount() > 0) ?
                        (comment.getLikedCount() > 1 ?
                                String.format(KowsarnetApplication.getAppContext().getString(R.string.comment_activity_title_more_than_one_person), String.valueOf(comment.getLikedCount())) :
                                String.format(KowsarnetApplication.getAppContext().getString(R.string.comment_activity_title_one_person), String.valueOf(comment.getLikedCount()))
                        ) : "";
        }
        return null;
    }

    public int getId() {
        return id;
    }

    /**
     * Only Like, Edit, Delete and Report have progress text. Copy, Reply and CommentActivity
     * return null. The Like text depends on the like state before the change.
     */
    public String getProgressMessage(Comment comment) {
        switch (this) {
            case Like:
                if (comment.isCurrentUserLiked())
                    return KowsarnetApplication.getAppContext().getString(R.string.disliking_comment);
                else return KowsarnetApplication.getAppContext().getString(R.string.liking_comment);
            case Edit:
                return KowsarnetApplication.getAppContext().getString(R.string.editing_comment);
            case Delete:
                return KowsarnetApplication.getAppContext().getString(R.string.deleting_comment);
            case Report:
                return KowsarnetApplication.getAppContext().getString(R.string.dialog_report_comment_progress);
        }
        return null;
    }

    /**
     * Call only after the server request succeeded. It changes local state to match and returns
     * the success message. Constants other than Like, Delete and Edit return null and change
     * nothing.
     */
    public String onActionDoneSuccessfully(Post post, Comment comment) {
        switch (this) {
            case Like:
                // This reads currentUserLiked before toggling it. setLiked then flips the flag,
                // adjusts the count by one and posts its own ItemEdit.
                EventBus.getDefault().post(new ItemEdit(post, comment, EventType.EDIT));
                if (comment.isCurrentUserLiked()) {
                    comment.setLiked(post, false);
                    return KowsarnetApplication.getAppContext().getString(R.string.disliked_comment);
                } else {
                    comment.setLiked(post, true);
                    return KowsarnetApplication.getAppContext().getString(R.string.liked_comment);
                }
            case Delete:
                // The comment is removed from the local post through Post.removeComment; no event
                // is posted here.
                post.removeComment(comment);
                return KowsarnetApplication.getAppContext().getString(R.string.deleted_comment);
            case Edit:
                EventBus.getDefault().post(new ItemEdit(post, comment, EventType.REMOVE));
                return KowsarnetApplication.getAppContext().getString(R.string.edited_comment);
        }
        return null;
    }

    /**
     * Returns the wire value, for example "reply_comments" for Reply, not the constant name.
     */
    public String toString() {
        return value;
    }
}
