/*
 * Runs a CommentAction against a Comment in the background, with optional Bundle extras, and
 * reports the outcome as true or false. On success, the action's own onActionDoneSuccessfully
 * receives the Post and Comment and returns the text to toast. On failure, the server text or the
 * exception text is toasted.
 */
package ir.lanveto.kowsarnet.content;

import android.content.Context;
import android.os.Bundle;

import ir.lanveto.kowsarnet.app.KowsarnetApplication;
import ir.lanveto.kowsarnet.service.domain.ApiResponse;
import ir.lanveto.kowsarnet.service.domain.BaseResponse;
import ir.lanveto.kowsarnet.service.domain.Comment;
import ir.lanveto.kowsarnet.service.domain.CommentAction;
import ir.lanveto.kowsarnet.service.domain.Post;
import ir.lanveto.kowsarnet.util.AppUtils;

import org.apache.commons.lang3.StringUtils;

public class DomainActionTask extends DialogTask<Boolean> {

    private Post request;
    private CommentAction service;

    private Comment target;

    private Bundle extras;

    private String errorMessage;

    public DomainActionTask(Post request, Comment target, CommentAction service) {
        this(request, target, service, null);
    }

    public DomainActionTask(Post request, Comment target, CommentAction service, Bundle extras) {
        this.request = request;
        this.service = service;
        this.target = target;

        this.extras = extras;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            // The request is made by the CommentAction itself. This task decides success from
            // isSuccess only and never reads the response body.
            BaseResponse<ApiResponse> response = service.doAction(target, extras);

            if (response.isSuccess()) {
                return true;
            } else {
                errorMessage = response.getMessage();
            }
        } catch (Exception e) {
            e.printStackTrace();
            errorMessage = ErrorType.fromException(e).getMessage();
        }

        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        Context context = KowsarnetApplication.getAppContext();
        // result is never null here, because doInBackground returns true or false on every path.
        if (result) {
            // The returned text overwrites errorMessage, so a null or empty return means no toast
            // after a successful action.
            errorMessage = service.onActionDoneSuccessfully(request, target);
            // DialogTask.onPostExecute has already passed the result to the callback, so on
            // success the callback receives true twice.
            if(callback!=null)
                callback.onCompleted(null, true);
        }

        if (!StringUtils.isEmpty(errorMessage)) {
            AppUtils.showShortToast(context, errorMessage).show();
        }
    }


}
