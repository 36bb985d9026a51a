/*
 * Fetches the group on the background thread. Failure text is kept in errorMessage and toasted on
 * the main thread after super.onPostExecute has run.
 */
package ir.lanveto.kowsarnet.content;

import ir.lanveto.kowsarnet.app.KowsarnetApplication;
import ir.lanveto.kowsarnet.service.domain.BaseResponse;
import ir.lanveto.kowsarnet.service.domain.Group3;
import ir.lanveto.kowsarnet.util.AppUtils;
import app.api.KowsarnetServiceApi;

import org.apache.commons.lang3.StringUtils;

/**
 * Loads one group by its id. The callback gets the group, or null when the request failed; the
 * failure text is toasted.
 */
public class GroupRequest extends DialogTask<Group3> {
    private long groupId;
    private String errorMessage;

    public GroupRequest(long groupId) {
        this.groupId = groupId;
    }

    @Override
    protected Group3 doInBackground(Void... params) {
        try {
            BaseResponse<Group3> response = KowsarnetServiceApi.getInstance().getUserProfile(groupId);
            // A successful response with no group body also counts as a failure: the result is
            // null and the response's message, if any, is toasted.
            if (response.isSuccess() && response.getResult() != null) {
                return response.getResult();
            } else {
                errorMessage = response.getMessage();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A null response throws on isSuccess and also lands here, which gives the ErrorType
            // text.
            errorMessage = ErrorType.fromException(e).getMessage();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Group3 result) {
        super.onPostExecute(result);
        if (!StringUtils.isEmpty(errorMessage)) {
            AppUtils.showLongToast(KowsarnetApplication.getAppContext(), errorMessage).show();
        }
    }
}
