/*
 * Unfollows a user through unfollowUser and, once the call succeeds, marks the local User as no
 * longer a friend in onPostExecute. Only failures set a message, so a toast appears just for
 * server errors or exceptions.
 */
package ir.lanveto.kowsarnet.content;

import app.api.KowsarnetServiceApi;
import ir.lanveto.kowsarnet.app.KowsarnetApplication;
import ir.lanveto.kowsarnet.service.domain.ApiResponse;
import ir.lanveto.kowsarnet.service.domain.BaseResponse;
import ir.lanveto.kowsarnet.service.domain.User;
import ir.lanveto.kowsarnet.util.AppUtils;

import org.apache.commons.lang3.StringUtils;

public class UserUpdateTask extends DialogTask<Boolean> {
    private User user;
    private String errorMessage;

    public UserUpdateTask(User user) {
        this.user = user;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            BaseResponse<ApiResponse> r = KowsarnetServiceApi.getInstance().unfollowUser(user);
            if (r.isSuccess()) {

                return Boolean.TRUE;
            } else {
                errorMessage = r.getMessage();
            }
        } catch (Exception e) {
            e.printStackTrace();
            errorMessage = ErrorType.fromException(e).getMessage();
        }
        return Boolean.FALSE;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);
        if (success) {
            // The local flag changes only after a true result; a failed unfollow leaves it as it
            // was.
            user.setFriend(false);
        }
        if (!StringUtils.isEmpty(errorMessage)) {
            AppUtils.showLongToast(KowsarnetApplication.getAppContext(), errorMessage).show();
        }
    }
}
