/*
 * Sends a reportItem request for a Post with a category string off the UI thread. On the UI thread
 * it then shows a success text, the server or exception message, or a connection failure text.
 */
package ir.lanveto.kowsarnet.content;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.app.KowsarnetApplication;
import ir.lanveto.kowsarnet.service.domain.ApiResponse;
import ir.lanveto.kowsarnet.service.domain.BaseResponse;
import ir.lanveto.kowsarnet.service.domain.Post;
import ir.lanveto.kowsarnet.util.AppUtils;
import app.api.KowsarnetServiceApi;

import org.apache.commons.lang3.StringUtils;

public class UpdatePostCategoryTask extends DialogTask<Boolean> {
    private Post post;
    private String category;
    private String errorMessage;

    public UpdatePostCategoryTask(Post post, String category) {
        this.post = post;
        this.category = category;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            BaseResponse<ApiResponse> baseResponse = KowsarnetServiceApi.getInstance().reportItem(post, category);
            // Only the success flag is checked, and the response body is not used.
            if (baseResponse.isSuccess()) {
                return true;
            } else {
                errorMessage = baseResponse.getMessage();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The exception text takes priority over the connection failure fallback, which
            // applies only when this text is empty.
            errorMessage = ErrorType.fromException(e).getMessage();
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (result) {
            // On success a fixed text replaces any message, so the server's message is not shown.
            errorMessage = KowsarnetApplication.getAppContext().getString(R.string.EditPostCategorySuccess);
        } else {
            // On failure, when StringUtils.isEmpty holds for errorMessage, the connection failure text
            // replaces it.
            if (StringUtils.isEmpty(errorMessage)) {
                errorMessage = KowsarnetApplication.getAppContext().getString(R.string.connection_fail);
            }
        }
        if (!StringUtils.isEmpty(errorMessage)) {
            AppUtils.showLongToast(KowsarnetApplication.getAppContext(), errorMessage).show();
        }
    }

}
