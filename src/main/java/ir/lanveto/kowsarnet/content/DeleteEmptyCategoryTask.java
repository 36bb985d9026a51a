/*
 * Sends the group id and category name to the server on the background thread and keeps one text
 * in resultMessage for the main thread to toast. Success and failure share that field, so a
 * success message is toasted the same way as an error.
 */
package ir.lanveto.kowsarnet.content;

import ir.lanveto.kowsarnet.app.KowsarnetApplication;
import ir.lanveto.kowsarnet.service.domain.ActionResponse;
import ir.lanveto.kowsarnet.service.domain.BaseResponse;
import ir.lanveto.kowsarnet.util.AppUtils;

import app.api.KowsarnetServiceApi;

import org.apache.commons.lang3.StringUtils;

/**
 * Deletes a group's internal category that holds no posts. True means the server deleted it; the
 * server's message, or the failure text, is shown as a toast.
 */
public class DeleteEmptyCategoryTask extends DialogTask<Boolean> {
    private long groupId;
    private String categoryName;
    /**
     * Holds the result body's message on success, the response's own message on failure, or the
     * ErrorType text after an exception. It stays null when none of these gives a text.
     */
    private String resultMessage;

    public DeleteEmptyCategoryTask(long groupId, String categoryName) {
        this.groupId = groupId;
        this.categoryName = categoryName;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            BaseResponse<ActionResponse> response = KowsarnetServiceApi.getInstance().getPostCounts(groupId, categoryName);
            if (response.isSuccess()) {
                // A successful response without a result body leaves resultMessage null, so
                // nothing is toasted.
                if (response.getResult() != null)
                    resultMessage = response.getResult().getMessage();
                return true;
            }
            resultMessage = response.getMessage();
        } catch (Exception e) {
            e.printStackTrace();
            resultMessage = ErrorType.fromException(e).getMessage();
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (!StringUtils.isEmpty(resultMessage)) {
            AppUtils.showLongToast(KowsarnetApplication.getAppContext(), resultMessage).show();
        }
    }
}
