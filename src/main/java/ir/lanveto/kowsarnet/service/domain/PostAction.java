/*
 * Maps each post menu action to a wire string and a view id, and carries it through the request
 * and its aftermath. fromId resolves a tapped view id; doAction (blocking) or doActionAsync
 * (callback) picks a service API call, reading optional extras such as like_type, comment_text and
 * report fields from a Bundle. getDisplayName and getProgressMessage choose texts from the post's
 * current state, so they must run before onActionDoneSuccessfully. That method applies the server
 * result to the Post in place, may post a removal event or show a toast, and returns a message or
 * null. Several actions have no request path and throw or report UnsupportedOperationException.
 */
package ir.lanveto.kowsarnet.service.domain;

import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.app.KowsarnetApplication;
import ir.lanveto.kowsarnet.content.EventType;
import ir.lanveto.kowsarnet.content.PostActionEntry;
import ir.lanveto.kowsarnet.util.AppUtils;

import com.koushikdutta.async.future.FutureCallback;

import org.apache.commons.lang3.StringUtils;

import app.api.KowsarnetServiceApi;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.concurrent.ExecutionException;

public enum PostAction {

    @SerializedName("like_post")
    Like("like_post", R.id.action_like),

    @SerializedName("comment_on_post")
    Comment("comment_on_post", R.id.action_comment),

    @SerializedName("thewire_posts_ban")
    TogglePublication("thewire_posts_ban", R.id.action_toggle_publication),

    @SerializedName("thewire_tools_disable_comment")
    ToggleCommentPermission("thewire_tools_disable_comment", R.id.action_toggle_comment_permission),

    @SerializedName("thewire_tools_edit")
    EditPost("thewire_tools_edit", R.id.action_edit),

    @SerializedName("delete")
    Delete("delete", R.id.action_delete),

    @SerializedName("thewire_tools_reshare")
    Reshare("thewire_tools_reshare", R.id.action_reshare),

    @SerializedName("thewire_pin")
    TogglePinGroup("thewire_pin", R.id.action_change_pin_group_status),

    @SerializedName("report_this")
    Report("report_this", R.id.action_report),

    @SerializedName("poll_status_change")
    ChangePollStatus("poll_status_change", R.id.action_change_poll_status),

    @SerializedName("thewire_post_parent_category")
    EditPostCategory("thewire_post_parent_category", R.id.action_edit_post_category);


    private final String value;

    private int id;

    PostAction(String value, int actionId) {
        this.value = value;
        this.id = actionId;
    }

    /**
     * Returns the first constant whose view id equals i in declaration order, or null for an id
     * that belongs to no action.
     */
    public static PostAction fromId(int i) {
        for (PostAction action : PostAction.values()) {
            if (action.getId() == i) {
                return action;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return this.value;
    }

    /**
     * Dispatches to a service API method chosen per constant; a null bundle makes every extra an
     * empty string, while a bundle missing a key yields null from getString. EditPost, Reshare and
     * EditPostCategory throw UnsupportedOperationException, as does ChangePollStatus for a post
     * that is not a PollPost.
     */
    public BaseResponse<ApiResponse> doAction(Post post, Bundle bundle) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        switch (this) {
            case Like:
                String like_type = bundle != null ? bundle.getString("like_type") : "";
                return KowsarnetServiceApi.getInstance().editItem(post, like_type);
            case Comment:
                String comment_text = bundle != null ? bundle.getString("comment_text") : "";
                return KowsarnetServiceApi.getInstance().addComment(post, comment_text);
            case TogglePublication:
                return KowsarnetServiceApi.getInstance().deleteItem(post);
            case TogglePinGroup:
                return KowsarnetServiceApi.getInstance().likeItem(post);
            case ToggleCommentPermission:
                return KowsarnetServiceApi.getInstance().unlikeItem(post);
            case EditPost:
                throw new UnsupportedOperationException();
            case Delete:
                return KowsarnetServiceApi.getInstance().submitItem(post);
            case Reshare:
                throw new UnsupportedOperationException();
            case EditPostCategory:
                throw new UnsupportedOperationException();
            case Report:
                String report_title = bundle != null ? bundle.getString("report_title") : "";
                String report_description = bundle != null ? bundle.getString("report_description") : "";
                KowsarnetServiceApi api = KowsarnetServiceApi.getInstance();
                // Without a title, the post's text (at most 50 characters) is used instead
                if (report_title == null || report_title.equals("")) {
                    // Example: 120 characters of content give its first 50 characters as the
                    // title; 30 characters are used whole; null content leaves the title null.
                    if (post.getPureContent() != null && post.getPureContent().length() > 50) {
                        report_title = post.getPureContent().substring(0, 50);
                    } else {
                        report_title = post.getPureContent();
                    }
                }
                return api.moderateItem(post, report_title, report_description);
            case ChangePollStatus:
                // Sends the negation of the first poll's current active flag, so an active poll is
                // deactivated; it assumes at least one poll. A non-poll post falls through to the
                // default branch and throws.
                if (post instanceof PollPost) {
                    KowsarnetServiceApi api1 = KowsarnetServiceApi.getInstance();
                    PollPost pollPost = (PollPost) post;
                    return api1.setMute(pollPost, !pollPost.getPolls().get(0).isActive());
                }
            default:
                throw new UnsupportedOperationException();
        }
    }

    /**
     * Callback form of doAction: unsupported actions are reported through cb with a null result
     * instead of being thrown, so callers need only inspect the callback.
     */
    public void doActionAsync(Post post, Bundle bundle, FutureCallback<BaseResponse<ApiResponse>> cb) {
        switch (this) {
            case Like:
                // Always sends an empty like type; the bundle is not read for Like here.
                KowsarnetServiceApi.getInstance().editItemAsync(post, "", cb);
                break;
            case Comment:
                String comment_text = bundle != null ? bundle.getString("comment_text") : "";
                KowsarnetServiceApi.getInstance().addCommentAsync(post, comment_text, cb);
                break;
            case TogglePublication:
                cb.onCompleted(new UnsupportedOperationException(), null);
                break;
            case TogglePinGroup:
                cb.onCompleted(new UnsupportedOperationException(), null);
                break;
            case ToggleCommentPermission:
                KowsarnetServiceApi.getInstance().unlikeItemAsync(post, cb);
                break;
            case EditPost:
                cb.onCompleted(new UnsupportedOperationException(), null);
                break;
            case Delete:
                KowsarnetServiceApi.getInstance().submitItemAsync(post, cb);
                break;
            case Reshare:
                cb.onCompleted(new UnsupportedOperationException(), null);
                break;
            case EditPostCategory:
                cb.onCompleted(new UnsupportedOperationException(), null);
                break;
            case Report:
                // The title is passed as given, without the fallback to the post's text that
                // doAction applies.
                String report_title = bundle != null ? bundle.getString("report_title") : "";
                String report_description = bundle != null ? bundle.getString("report_description") : "";
                KowsarnetServiceApi.getInstance().moderateItemAsync(post, report_title, report_description, cb);
                break;
            case ChangePollStatus:
                // The break sits inside the if, so a non-poll post falls through to default and
                // the callback receives the exception.
                if (post instanceof PollPost) {
                    KowsarnetServiceApi api1 = KowsarnetServiceApi.getInstance();
                    PollPost pollPost = (PollPost) post;
                    api1.setMuteAsync(pollPost, !pollPost.getPolls().get(0).isActive(), cb);
                    break;
                }
            default:
                cb.onCompleted(new UnsupportedOperationException(), null);
        }
    }


    /**
     * Applies a successful result to post in place and returns a message to show, or null when
     * nothing should be shown (Like, Comment, Reshare, unsupported actions, non-poll posts).
     * Toggle cases decide direction from the post's state before this call.
     */
    public String onActionDoneSuccessfully(Post post, ApiResponse result, PostAction actionId) {
        switch (this) {
            case Like:
                // Copies like state, counts and reactions from the response; a non-empty server
                // message is shown as a long toast here, and null is returned.
                post.updateLikes(result.isUserLiked(), result.getLikeType(), result.getLikesStatus(), result.getCount(), result.getReactions());
                if (!StringUtils.isEmpty(result.getMessage()))
                    AppUtils.showLongToast(KowsarnetApplication.getContext(), result.getMessage()).show();
                break;
            case Comment:
                // The response entity must be a Comment, or the cast throws.
                post.addComment((Comment) result.getEntity());
                break;
            case TogglePublication:
                // Flips publish state locally: a Published post becomes Unpublished with the
                // banned message, any other status becomes Published.
                if (post.getStatus().equals(PublishState.Published)) {
                    post.updateStatus(PublishState.Unpublished);
                    return KowsarnetApplication.getContext().getString(R.string.baned_post);
                } else {
                    post.updateStatus(PublishState.Published);
                    return KowsarnetApplication.getContext().getString(R.string.published_post);
                }
            case TogglePinGroup:
                if (post.isPinGroup()) {
                    post.setPinGroup(false);
                    post.updatePinGroup(false);
                    return KowsarnetApplication.getContext().getString(R.string.pin_group_false);
                } else {
                    post.setPinGroup(true);
                    post.updatePinGroup(true);
                    return KowsarnetApplication.getContext().getString(R.string.pin_group_true);
                }
            case ToggleCommentPermission:
                // The message is chosen from the state before the update: a post with comments
                // enabled reports that comments are now disabled.
                String commentPostStatusMessage = "";
                try {
                    commentPostStatusMessage = post.isCommentEnabled() ?
                            KowsarnetApplication.getContext().getString(R.string.disabled_comments) :
                            KowsarnetApplication.getContext().getString(R.string.enabled_comments);
                    // Re-serializes the response entity with the service Gson and parses it as a
                    // Post, so the server's allowComment and commentEnabled values overwrite the
                    // local ones.
                    String jsonEntity = KowsarnetServiceApi.getGson().toJson(result.getEntity());
                    final Type userDataResultType = new TypeToken<Post>() {
                    }.getType();
                    Post updatedPost = new Gson().fromJson(jsonEntity, userDataResultType);
                    post.updateCommentSettings(updatedPost.isAllowComment(), updatedPost.isCommentEnabled());
                } catch (Exception e) {
                    // If the entity is missing or cannot be parsed, the flag is simply inverted
                    // locally and the matching message returned.
                    String text = "";
                    if (post.isCommentEnabled()) {
                        post.setCommentEnabled(false);
                        text = KowsarnetApplication.getContext().getString(R.string.disabled_comments);
                    } else {
                        post.setCommentEnabled(true);
                        text = KowsarnetApplication.getContext().getString(R.string.enabled_comments);
                    }
                    return text;
                }
                return commentPostStatusMessage;
            case Delete:
                // Removal is signalled through the default EventBus so any subscribed list can
                // drop the post.
                EventBus.getDefault().post(new PostActionEntry(post, EventType.REMOVE));
                return KowsarnetApplication.getContext().getString(R.string.deleted_post);
            case Reshare:
                // Only bumps the local reshare count by one; no message is returned.
                post.addReshare(1);
                break;
            case Report:
                return KowsarnetApplication.getContext().getString(R.string.reported_post);
            case ChangePollStatus:
                // The first poll's active flag is inverted first and then re-read, so the message
                // describes the new state: an inactive poll becomes active and returns the
                // activated text.
                if (post instanceof PollPost) {

                    PollPost pollPost = (PollPost) post;
                    pollPost.getPolls().get(0).setActive(!pollPost.getPolls().get(0).isActive());
                    if (pollPost.getPolls().get(0).isActive())
                        return KowsarnetApplication.getContext().getString(R.string.activated_poll_post);
                    else
                        return KowsarnetApplication.getContext().getString(R.string.deactivated_poll_post);
                }
        }
        // Reached by Like, Comment, Reshare, a non-poll ChangePollStatus and every constant
        // without a case.
        return null;
    }

    public int getId() {
        return this.id;
    }

    /**
     * Picks the in-progress text from current state; Reshare and any constant without a case
     * return null.
     */
    public String getProgressMessage(Post post) {
        switch (this) {
            case Like:
                return KowsarnetApplication.getContext().getString(post.isCurrentUserLiked() ? R.string.disliking_post : R.string.liking_post);

            case Comment:
                return KowsarnetApplication.getContext().getString(R.string.commenting_post);

            case TogglePublication:
                return KowsarnetApplication.getContext().getString(post.getStatus().equals(PublishState.Published) ? R.string.banning_post : R.string.publishing_post);

            case TogglePinGroup:
                return KowsarnetApplication.getContext().getString(post.isPinGroup() ? R.string.loading_unpin_group : R.string.loading_pin_group);

            case ToggleCommentPermission:
                return KowsarnetApplication.getContext().getString(post.isCommentEnabled() ? R.string.disabling_comments : R.string.enabling_comments);

            case EditPost:
                return KowsarnetApplication.getContext().getString(R.string.edit_post);

            case Delete:
                return KowsarnetApplication.getContext().getString(R.string.deleting_post);

            case EditPostCategory:
                return KowsarnetApplication.getContext().getString(R.string.edit_post_category);
            case Report:
                return KowsarnetApplication.getContext().getString(R.string.reporting_post);
            // Only an inactive PollPost shows activating; an active poll and any non-poll post
            // show deactivating.
            case ChangePollStatus:
                if (post instanceof PollPost) {
                    PollPost pollPost = (PollPost) post;
                    if (!pollPost.getPolls().get(0).isActive())
                        return KowsarnetApplication.getContext().getString(R.string.activating_poll_post);
                }
                return KowsarnetApplication.getContext().getString(R.string.deactivating_poll_post);
            default:
                return null;
        }
    }

    /**
     * Variant for reaction picks: shows disliking only when the user already liked and no reaction
     * is given; any non-null reaction gives the liking text.
     */
    public String getProgressMessage(Post post, Reaction2 reaction) {
        return KowsarnetApplication.getContext().getString(post.isCurrentUserLiked() && reaction == null ? R.string.disliking_post : R.string.liking_post);
    }

    /**
     * Label for the action in menus, derived from current post state like the progress texts;
     * constants without a case return null.
     */
    public String getDisplayName(Post post) {
        switch (this) {
            case Like:
                return KowsarnetApplication.getContext().getString(post.isCurrentUserLiked() ? R.string.dislike : R.string.like);
            case Comment:
                return KowsarnetApplication.getContext().getString(R.string.comment);
            case TogglePublication: {
                return KowsarnetApplication.getContext().getString(post.getStatus().equals(PublishState.Published) ? R.string.ban_post : R.string.publish_post);
            }
            case TogglePinGroup: {
                return KowsarnetApplication.getContext().getString(post.isPinGroup() ? R.string.unpin_group : R.string.pin_group);
            }
            case ToggleCommentPermission: {
                return KowsarnetApplication.getContext().getString(post.isCommentEnabled() ? R.string.disable_comments : R.string.enable_comments);
            }
            case EditPost:
                return KowsarnetApplication.getContext().getString(R.string.edit_post);
            case Delete:
                return KowsarnetApplication.getContext().getString(R.string.delete_post);
            case Reshare:
                return KowsarnetApplication.getContext().getString(R.string.reshare);
            case EditPostCategory:
                return KowsarnetApplication.getContext().getString(R.string.edit_post_category);
            case Report:
                return KowsarnetApplication.getContext().getString(R.string.report_post);
            // Same rule as the progress text: activate only for an inactive PollPost, deactivate
            // otherwise.
            case ChangePollStatus:
                if (post instanceof PollPost) {
                    PollPost pollPost = (PollPost) post;
                    if (!pollPost.getPolls().get(0).isActive())
                        return KowsarnetApplication.getContext().getString(R.string.activate_poll_post);
                }
                return KowsarnetApplication.getContext().getString(R.string.deactivate_poll_post);
            default:
                return null;
        }
    }
}
