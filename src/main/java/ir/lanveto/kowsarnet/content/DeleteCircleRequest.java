/*
 * Runs the circle call on the background thread and keeps any failure text in errorMessage, then
 * on the main thread updates local state and toasts. doInBackground returns only true or false,
 * never null, so onPostExecute can unbox the result without a null check. A null response throws
 * on isSuccess and ends up in the catch like any other exception.
 */
package ir.lanveto.kowsarnet.content;

import ir.lanveto.kowsarnet.app.KowsarnetApplication;
import ir.lanveto.kowsarnet.service.domain.ApiResponse;
import ir.lanveto.kowsarnet.service.domain.BaseResponse;
import ir.lanveto.kowsarnet.service.domain.Group2;
import ir.lanveto.kowsarnet.util.AppUtils;
import app.api.KowsarnetServiceApi;

import de.greenrobot.event.EventBus;
import org.apache.commons.lang3.StringUtils;

/**
 * Deletes one of the user's circles. On success the circle leaves the cached circle list and a
 * REMOVE CircleActionEvent is posted; a failure text is toasted.
 */
public class DeleteCircleRequest extends DialogTask<Boolean> {
    private Group2 circle;
    /**
     * Set only on a failure path. It stays null after a success, so no toast appears then.
     */
    private String errorMessage;

    public DeleteCircleRequest(Group2 circle) {
        this.circle = circle;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            BaseResponse<ApiResponse> response = KowsarnetServiceApi.getInstance().blockUser(circle);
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
        if (result) {
            // Runs only after a success and before the REMOVE event is posted, so this call has
            // finished by the time subscribers react.
            KowsarnetServiceApi.getInstance().isBlockedBy(circle);
            EventBus.getDefault().post(new CircleActionEvent(circle, EventType.REMOVE));
        }
        if (!StringUtils.isEmpty(errorMessage)) {
            AppUtils.showLongToast(KowsarnetApplication.getAppContext(), errorMessage).show();
        }
    }
}
