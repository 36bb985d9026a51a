/*
 * Sends an updateAccount request with a Group2 circle and new text off the UI thread, then on the
 * UI thread shows a toast and, on success, announces the edited circle through EventBus. A
 * non-null result from doInBackground means success. On failure, errorMessage holds the server or
 * exception text.
 */
package ir.lanveto.kowsarnet.content;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.app.KowsarnetApplication;
import ir.lanveto.kowsarnet.service.domain.BaseResponse;
import ir.lanveto.kowsarnet.service.domain.Group2;
import ir.lanveto.kowsarnet.util.AppUtils;
import app.api.KowsarnetServiceApi;

import de.greenrobot.event.EventBus;

import org.apache.commons.lang3.StringUtils;

public class EditCircleTask extends DialogTask<Group2> {
    private Group2 circle;
    private String text;
    private String errorMessage;

    public EditCircleTask(Group2 circle, String text) {
        this.circle = circle;
        this.text = text;
    }

    @Override
    protected Group2 doInBackground(Void... voids) {
        try {
            BaseResponse<Group2> baseResponse = KowsarnetServiceApi.getInstance().updateAccount(circle, text);
            // A successful response that has no result counts as a failure, and its message is
            // shown.
            if (baseResponse.isSuccess() && baseResponse.getResult() != null) {
                return baseResponse.getResult();
            } else {
                errorMessage = baseResponse.getMessage();
            }
        } catch (Exception e) {
            e.printStackTrace();
            errorMessage = ErrorType.fromException(e).getMessage();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Group2 result) {
        super.onPostExecute(result);
        if (result != null) {
            // On success the fixed success text replaces any earlier message.
            errorMessage = KowsarnetApplication.getAppContext().getString(R.string.edit_circle_successfully);
            KowsarnetServiceApi.getInstance().isRestricted(result);
            // Subscribers receive the Group2 returned by the server, not the instance passed to
            // the constructor, tagged with EventType.EDIT.
            EventBus.getDefault().post(new CircleActionEvent(result, EventType.EDIT));
        }
        if (!StringUtils.isEmpty(errorMessage)) {
            AppUtils.showLongToast(KowsarnetApplication.getAppContext(), errorMessage).show();
        }
    }

}
