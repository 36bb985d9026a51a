/*
 * Asks the service to follow a User and reports the outcome. On success it posts a CircleEvent
 * with ADD on the default EventBus, and onPostExecute marks the user as a friend. Otherwise the
 * server's message or the exception's ErrorType message is shown as a long toast. The errorMessage
 * field links the two steps: doInBackground fills it and onPostExecute reads it.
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

public class BookmarkTask extends DialogTask<Boolean> {

    private User target;
    private String errorMessage;

    public BookmarkTask(User target) {
        this.target = target;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            BaseResponse<ApiResponse> res = KowsarnetServiceApi.getInstance().followUser(target);
            // If followUser returns null, this call throws, and the catch below turns that into an
            // error message.
            if (res.isSuccess()){
                EventBus.getDefault().post(new CircleEvent(target, EventType.ADD));
                return true;
            }
            else
                errorMessage = res.getMessage();
        } catch (Exception e) {
            e.printStackTrace();
            errorMessage = ErrorType.fromException(e).getMessage();
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if(result){
            // Changed only after a successful follow, so a failed call leaves the friend flag as
            // it was.
            target.setFriend(true);
        }
        if (!StringUtils.isEmpty(errorMessage)) {
            AppUtils.showLongToast(KowsarnetApplication.getAppContext(), errorMessage).show();
        }
    }
}
