/*
 * Sends a blockUsers request for one User and a list of Group2 circles off the UI thread, then
 * updates the user and shows a toast on the UI thread. doInBackground returns true only when the
 * response reports success. It leaves any server or exception message in errorMessage, and
 * onPostExecute later turns that field into the toast text.
 */
package ir.lanveto.kowsarnet.content;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.app.KowsarnetApplication;
import ir.lanveto.kowsarnet.service.domain.BaseResponse;
import ir.lanveto.kowsarnet.service.domain.Group2;
import ir.lanveto.kowsarnet.service.domain.User;
import ir.lanveto.kowsarnet.util.AppUtils;
import app.api.KowsarnetServiceApi;

import org.apache.commons.lang3.StringUtils;

import java.util.List;

public class ChangeCollectionStatusTask extends DialogTask<Boolean> {

    /**
     * The local user object is changed only after the server accepts the request.
     */
    private User collection;
    private List<Group2> circles;
    private String errorMessage;

    public ChangeCollectionStatusTask(User collection, List<Group2> circles) {
        this.collection = collection;
        this.circles = circles;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            BaseResponse response = KowsarnetServiceApi.getInstance().blockUsers(circles, collection);
            if (response.isSuccess()) {
                // On success a server message, if there is one, is kept and later shown instead of
                // the fixed done text.
                if (response!=null&& response.getMessage()!=null)
                    errorMessage=response.getMessage();
                return true;
            } else {
                errorMessage = response.getMessage();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // With no response available, the message comes from mapping the exception through
            // ErrorType.
            errorMessage = ErrorType.fromException(e).getMessage();
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // A failed request leaves the user's circles unchanged, so the local state matches what
        // the server holds.
        if(result)
            collection.setCircles(circles);
        // When StringUtils.isEmpty holds for errorMessage, a fixed done or fail text is chosen from the
        // result.
        if(StringUtils.isEmpty(errorMessage)) {
            if(result)
                errorMessage=KowsarnetApplication.getAppContext().getResources().getString(R.string.task_change_collection_status_done);
            else
                errorMessage=KowsarnetApplication.getAppContext().getResources().getString(R.string.task_change_collection_status_fail);
        }
        if(!StringUtils.isEmpty(errorMessage))
            AppUtils.showLongToast(KowsarnetApplication.getAppContext(), errorMessage).show();
    }

}
