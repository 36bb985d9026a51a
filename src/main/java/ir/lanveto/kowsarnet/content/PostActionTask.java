/*
 * Performs one PostAction on a Post in the background and applies the outcome on the UI thread.
 * EditPost goes through shareItem with the new text and keeps the edited Post the server returns.
 * Every other action is passed to action.doAction. For Like, the post is hidden before the request
 * and shown again afterwards. On failure, Like restores the like counts from the post's previous
 * values and then toggles the like back. The fields editedPost, result and errorMessage are
 * written in doInBackground and read in onPostExecute.
 */
package ir.lanveto.kowsarnet.content;

import android.os.Bundle;
import android.util.Log;

import ir.lanveto.kowsarnet.app.KowsarnetApplication;
import ir.lanveto.kowsarnet.service.domain.ApiResponse;
import ir.lanveto.kowsarnet.service.domain.BaseResponse;
import ir.lanveto.kowsarnet.service.domain.Post;
import ir.lanveto.kowsarnet.service.domain.PostAction;
import ir.lanveto.kowsarnet.util.AppUtils;
import app.api.ApiUrls;
import app.api.KowsarnetServiceApi;

import de.greenrobot.event.EventBus;

import org.apache.commons.lang3.StringUtils;

public class PostActionTask extends DialogTask<Boolean> {
    private Post post;
    private Post editedPost;
    /**
     * Extras may be null with the two-argument constructor, but EditPost reads "post_content" from
     * it, so EditPost needs the three-argument form with non-null extras.
     */
    private Bundle extras;
    private PostAction action;
    private String errorMessage;
    /**
     * This field has the same name as the Boolean parameter of onPostExecute, which is why that
     * method refers to it as this.result.
     */
    private ApiResponse result;

    public PostActionTask(Post post, PostAction action) {
        this(post, action, null);
    }

    public PostActionTask(Post post, PostAction action, Bundle extras) {
        super();
        this.post = post;
        this.editedPost = null;
        this.action = action;
        this.extras = extras;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            if (action == PostAction.EditPost) {
                BaseResponse<ApiResponse<Post>> baseResponse = KowsarnetServiceApi.getInstance().shareItem(post, extras.getString("post_content"));
                if (ApiUrls.debugMode)
                    Log.e("LOG", "PostActionTask res1: " + KowsarnetServiceApi.getGson().toJson(baseResponse));
                if (baseResponse.isSuccess() && baseResponse.getResult() != null) {
                    // The edited post is taken from the response entity by a cast to Post.
                    editedPost = (Post) baseResponse.getResult().getEntity();
                    result = baseResponse.getResult();
                    return true;
                }
                errorMessage = baseResponse.getMessage();
            } else {
                if (action == PostAction.Like) {
                    // The post stays hidden while the like request is in flight, and onPostExecute
                    // makes it visible again in every outcome.
                    post.setVisible(false);
                }
                BaseResponse<ApiResponse> baseResponse = action.doAction(post, extras);
                // For non-edit actions only the success flag is checked, so a null result can be
                // passed on to onActionDoneSuccessfully.
                if (baseResponse.isSuccess()) {
                    result = baseResponse.getResult();
                    return true;
                }
                errorMessage = baseResponse.getMessage();
                // A rejected like restores the counts from the values the post stored before the
                // change.
                if (action == PostAction.Like)
                    post.updateLikesIncremental(post.isPreviousUserLiked(), post.getPreviousLikedType(), post.getLikesStatus(), post.getReactions());
            }
        } catch (Exception e) {
            e.printStackTrace();
            errorMessage = ErrorType.fromException(e).getMessage();
            // An exception during Like restores the counts in the same way as a rejected response.
            if (action == PostAction.Like) {
                post.updateLikesIncremental(post.isPreviousUserLiked(), post.getPreviousLikedType(), post.getLikesStatus(), post.getReactions());
            }
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (action == PostAction.Like) {
            post.setVisible(true);
        }
        if (result) {
            if (action == PostAction.EditPost) {
                EventBus.getDefault().post(new PostActionEntry(editedPost, EventType.EDIT));
            }
            // The success message comes from the action itself and replaces any earlier text, and
            // an empty return means no toast.
            errorMessage = action.onActionDoneSuccessfully(post, this.result, action);
        } else {
            // On every Like failure toggleLike is called as well, in addition to the count restore
            // already done in doInBackground.
            if (action == PostAction.Like)
                post.toggleLike();
        }
        if (!StringUtils.isEmpty(errorMessage)) {
            AppUtils.showLongToast(KowsarnetApplication.getAppContext(), errorMessage).show();
        }
    }

}
