/*
 * Fetches the FormConfig settings in the background and passes the BaseResponse to the DialogTask
 * callback, whether it succeeded or not.
 */
package ir.lanveto.kowsarnet.content;

import ir.lanveto.kowsarnet.app.KowsarnetApplication;
import ir.lanveto.kowsarnet.service.domain.BaseResponse;
import ir.lanveto.kowsarnet.service.domain.FormConfig;
import ir.lanveto.kowsarnet.util.AppUtils;
import app.api.KowsarnetServiceApi;

import org.apache.commons.lang3.StringUtils;

public class FetchTask extends DialogTask<BaseResponse<FormConfig>> {
    private String error;

    public FetchTask() {
    }

    @Override
    protected BaseResponse<FormConfig> doInBackground(Void... sets) {
        try {
            // The response is returned without checking isSuccess, so the callback must inspect
            // it. error is set only when an exception is thrown.
            return KowsarnetServiceApi.getInstance().getSettings();
        } catch (Exception e) {
            e.printStackTrace();
            error = ErrorType.fromException(e).getMessage();
        }

        return null;
    }

    @Override
    protected void onPostExecute(BaseResponse<FormConfig> response) {
        super.onPostExecute(response);


        // A toast appears only after an exception; a failed response reaches the callback
        // silently.
        if (!StringUtils.isEmpty(error)) {
            AppUtils.showLongToast(KowsarnetApplication.getAppContext(), error).show();
        }
    }
}
