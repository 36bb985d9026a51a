/*
 * Loads a list of Group objects for one user id through getNotificationSettings in the background.
 * When the request fails, it returns null and toasts the error text.
 */
package ir.lanveto.kowsarnet.content;

import ir.lanveto.kowsarnet.app.KowsarnetApplication;
import ir.lanveto.kowsarnet.service.domain.BaseResponse;
import ir.lanveto.kowsarnet.service.domain.Group;
import ir.lanveto.kowsarnet.util.AppUtils;
import app.api.KowsarnetServiceApi;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class UserListTask extends DialogTask<List<Group>> {
    private long userId;
    private String error;

    public UserListTask(long userId) {
        this.userId = userId;
    }

    @Override
    protected List<Group> doInBackground(Void... params) {
        try {
            // Raw BaseResponse, so its result is an Object until the cast below.
            BaseResponse response = KowsarnetServiceApi.getInstance().getNotificationSettings(userId);
            if (response.isSuccess() && response.getResult() != null) {
                // An unchecked cast: only the List type is verified at run time, and elements are
                // treated as Group when they are read.
                return (List<Group>) response.getResult();
            } else {
                error = response.getMessage();
            }
        } catch (Exception e) {
            e.printStackTrace();
            error = ErrorType.fromException(e).getMessage();
        }

        return null;
    }

    @Override
    protected void onPostExecute(List<Group> result) {
        super.onPostExecute(result);

        // The toast follows super.onPostExecute, so the callback has already received null by the
        // time the error appears.
        if (!StringUtils.isEmpty(error)) {
            AppUtils.showLongToast(KowsarnetApplication.getAppContext(), error).show();
        }
    }

}
