package ir.lanveto.kowsarnet.content;

import ir.lanveto.kowsarnet.app.KowsarnetApplication;
import ir.lanveto.kowsarnet.service.domain.ActionResponse;
import ir.lanveto.kowsarnet.service.domain.BaseResponse;
import ir.lanveto.kowsarnet.service.domain.Group3;
import ir.lanveto.kowsarnet.util.AppUtils;
import app.api.KowsarnetServiceApi;

import org.apache.commons.lang3.StringUtils;

/**
 * Deletes a group. On success the group also leaves the cached list of the user's groups. The
 * callback gets the server's response, or null when the call threw; a failure text is toasted.
 * Telling the screens about the removal is left to the caller.
 */
public class DeleteGroupRequest extends DialogTask<BaseResponse<ActionResponse>> {
    private long groupId;
    private Group3 group;
    private String errorMessage;

    public DeleteGroupRequest(long groupId, Group3 group) {
        this.groupId = groupId;
        this.group = group;
    }

    @Override
    protected BaseResponse<ActionResponse> doInBackground(Void... params) {
        try {
            BaseResponse<ActionResponse> response = KowsarnetServiceApi.getInstance().getCountFor(groupId);
            if (!response.isSuccess())
                errorMessage = response.getMessage();
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            errorMessage = ErrorType.fromException(e).getMessage();
        }
        return null;
    }

    @Override
    protected void onPostExecute(BaseResponse<ActionResponse> result) {
        super.onPostExecute(result);
        if (result != null && result.isSuccess()) {
            KowsarnetServiceApi.getInstance().isLiked(group);
        }
        if (!StringUtils.isEmpty(errorMessage)) {
            AppUtils.showLongToast(KowsarnetApplication.getAppContext(), errorMessage).show();
        }
    }
}
