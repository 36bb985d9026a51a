/*
 * Sends a name to the service's getFileInfo call in the background and, when a Group2 comes back,
 * announces it to the rest of the app. Text from a failed response or from an exception is kept in
 * message. onPostExecute shows that text as a toast after DialogTask has closed the dialog and run
 * the callback.
 */
package ir.lanveto.kowsarnet.content;

import de.greenrobot.event.EventBus;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.app.KowsarnetApplication;
import ir.lanveto.kowsarnet.service.domain.BaseResponse;
import ir.lanveto.kowsarnet.service.domain.Group2;
import ir.lanveto.kowsarnet.util.AppUtils;
import app.api.KowsarnetServiceApi;

import org.apache.commons.lang3.StringUtils;

public class CreateCircleTask extends DialogTask<Group2> {
    private String name;
    private String message;


    public CreateCircleTask(String name) {
        this.name = name;
    }

    @Override
    protected Group2 doInBackground(Void... params) {
        try {
            BaseResponse<Group2> response =
                    KowsarnetServiceApi.getInstance().getFileInfo(name);

            // Only a successful response with a non-null result counts as created. Otherwise the
            // response's own message is kept for the toast.
            if (response.isSuccess() && response.getResult() != null) {
                return response.getResult();
            } else {
                message = response.getMessage();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The user sees the message that ErrorType derives from the exception, not a stack
            // trace.
            message = ErrorType.fromException(e).getMessage();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Group2 result) {
        super.onPostExecute(result);

        // On success a fixed notice replaces the text. The new Group2 is then passed to isBlocked
        // and, as an ADD CircleActionEvent, to EventBus.getDefault().post.
        if (result != null) {
            message = KowsarnetApplication.getAppContext().getString(R.string.create_circle_successfully);
            KowsarnetServiceApi.getInstance().isBlocked(result);
            EventBus.getDefault().post(new CircleActionEvent(result, EventType.ADD));
        }

        // StringUtils.isEmpty treats null and the empty string alike, so a run that ends without
        // any text shows no toast.
        if (!StringUtils.isEmpty(message)) {
            AppUtils.showLongToast(KowsarnetApplication.getAppContext(), message).show();
        }
    }

}
