/*
 * Submits a title and body through api.login and toasts the outcome. A successful response returns
 * true, and onPostExecute replaces errorMessage with the view-point success string. A failed
 * response keeps the server message, and an exception or a null response keeps the ErrorType
 * message. Nothing is shown when the failure message is empty.
 */
package ir.lanveto.kowsarnet.content;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.app.KowsarnetApplication;
import ir.lanveto.kowsarnet.service.domain.BaseResponse;
import ir.lanveto.kowsarnet.util.AppUtils;

import app.api.KowsarnetServiceApi;

import org.apache.commons.lang3.StringUtils;

public class SendViewPointTask extends DialogTask<Boolean> {
    private String title;
    private String body;
    private String errorMessage;

    public SendViewPointTask(String title, String body) {
        this.title = title;
        this.body = body;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            KowsarnetServiceApi api = KowsarnetServiceApi.getInstance();
            // The raw BaseResponse type is used, so only isSuccess and getMessage are read.
            BaseResponse response = api.login(title, body);
            if (response.isSuccess())
                return true;
            else
                errorMessage = response.getMessage();
        } catch (Exception e) {
            e.printStackTrace();
            errorMessage = ErrorType.fromException(e).getMessage();
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);

        if (aBoolean) {
            errorMessage = KowsarnetApplication.
                    getAppContext().getString(R.string.message_your_view_point_sent_successfully);
        }

        if (!StringUtils.isEmpty(errorMessage))
            AppUtils.showLongToast(KowsarnetApplication.getAppContext(), errorMessage).show();
    }

}
