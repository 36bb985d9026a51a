/*
 * Calls api.logout() and toasts the server's message whatever the outcome. Both response branches
 * copy response.getMessage() into errorMessage and differ only in returning true or false. An
 * exception, including one from a null response, sets errorMessage from ErrorType instead.
 * onPostExecute shows the toast only for a non-empty message, so a successful call with an empty
 * message stays silent.
 */
package ir.lanveto.kowsarnet.content;

import ir.lanveto.kowsarnet.app.KowsarnetApplication;
import ir.lanveto.kowsarnet.service.domain.ApiResponse;
import ir.lanveto.kowsarnet.service.domain.BaseResponse;
import ir.lanveto.kowsarnet.util.AppUtils;

import app.api.KowsarnetServiceApi;

import org.apache.commons.lang3.StringUtils;

public class FetchStatusTask extends DialogTask<Boolean> {
    private String errorMessage;


    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            KowsarnetServiceApi api = KowsarnetServiceApi.getInstance();
            BaseResponse<ApiResponse> response = api.logout();
            if (response.isSuccess()) {
                errorMessage = response.getMessage();
                return true;
            } else
                errorMessage = response.getMessage();
        } catch (Exception e) {
            e.printStackTrace();
            errorMessage = ErrorType.fromException(e).getMessage();
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (!StringUtils.isEmpty(errorMessage))
            AppUtils.showLongToast(KowsarnetApplication.getAppContext(), errorMessage).show();
    }
}
