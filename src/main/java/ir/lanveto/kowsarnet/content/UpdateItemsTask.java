/*
 * Sends the chosen PollChoice list for a PollPost as one sendBatch request off the UI thread. It
 * reports the outcome as a Boolean and shows a toast only when there is text to show.
 */
package ir.lanveto.kowsarnet.content;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.app.KowsarnetApplication;
import ir.lanveto.kowsarnet.service.domain.BaseResponse;
import ir.lanveto.kowsarnet.service.domain.Poll.PollChoice;
import ir.lanveto.kowsarnet.service.domain.PollPost;
import ir.lanveto.kowsarnet.util.AppUtils;
import app.api.KowsarnetServiceApi;

import org.apache.commons.lang3.StringUtils;

import java.util.List;

public class UpdateItemsTask extends DialogTask<Boolean> {
    private PollPost entity;
    private List<PollChoice> items;
    private String errorMessage;

    public UpdateItemsTask(PollPost entity, List<PollChoice> items) {
        this.entity = entity;
        this.items = items;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            BaseResponse response = KowsarnetServiceApi.getInstance().sendBatch(entity, items);
            // Only the success flag matters, and the response body is ignored.
            if (response.isSuccess()) {
                return true;
            } else {
                // The server's failure message is kept here, and it may be empty.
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
        // On failure, when StringUtils.isEmpty holds for errorMessage, the connection failure text
        // replaces it.
        if (!result && StringUtils.isEmpty(errorMessage)) {
            errorMessage = KowsarnetApplication.getAppContext().getString(R.string.connection_fail);
        }
        // On success errorMessage is never set in doInBackground, so a successful batch shows no
        // toast.
        if (!StringUtils.isEmpty(errorMessage)) {
            AppUtils.showLongToast(KowsarnetApplication.getAppContext(), errorMessage).show();
        }
    }

}
