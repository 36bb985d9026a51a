/*
 * Sends setComment for a User with a reason and, when the inner result reports success, posts a
 * CircleEvent with REMOVE. The task returns true whenever the outer response succeeds, even if the
 * inner result did not. onPostExecute toasts whatever message was collected.
 */
package ir.lanveto.kowsarnet.content;

import de.greenrobot.event.EventBus;

import ir.lanveto.kowsarnet.app.KowsarnetApplication;
import ir.lanveto.kowsarnet.service.domain.ApiResponse;
import ir.lanveto.kowsarnet.service.domain.BaseResponse;
import ir.lanveto.kowsarnet.service.domain.User;
import ir.lanveto.kowsarnet.util.AppUtils;
import app.api.KowsarnetServiceApi;

import org.apache.commons.lang3.StringUtils;

public class RemoveItemTask extends DialogTask<Boolean> {

    private User target;
    private String reason, errorMessage;

    public RemoveItemTask(User target, String reason) {
        this.target = target;
        this.reason = reason;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {

        try {
            BaseResponse<ApiResponse> res = KowsarnetServiceApi.getInstance().setComment(target, reason);
            if(res.isSuccess()){

                if(res.getResult().isSuccess()){
                    EventBus.getDefault().post(new CircleEvent(target, EventType.REMOVE));
                }

                // The inner result's message is kept whether or not the inner call succeeded, so
                // both success and refusal can show a notice.
                errorMessage = res.getResult().getMessage();
                return true;

            }else {
                errorMessage = res.getMessage();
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
        if (!StringUtils.isEmpty(errorMessage)) {
            AppUtils.showLongToast(KowsarnetApplication.getAppContext(), errorMessage).show();
        }
    }
}
