/*
 * Calls api.createAccount with the key and with the value passed twice, and shows a toast only
 * when something fails. A failed response stores the server message, and an exception, including
 * one from a null response, stores the ErrorType message. A success leaves errorMessage null, so
 * onPostExecute shows nothing.
 */
package ir.lanveto.kowsarnet.content;

import ir.lanveto.kowsarnet.app.KowsarnetApplication;
import ir.lanveto.kowsarnet.service.domain.BaseResponse;
import ir.lanveto.kowsarnet.util.AppUtils;

import app.api.KowsarnetServiceApi;

import org.apache.commons.lang3.StringUtils;

public class ValidateAccountTask extends DialogTask<Boolean> {
    private String errorMessage;
    private String key, value;


    public ValidateAccountTask(String key, String value) {
        this.key = key;
        this.value = value;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            KowsarnetServiceApi api = KowsarnetServiceApi.getInstance();
            // value fills both the second and third arguments; no separate second value is taken.
            BaseResponse response = api.createAccount(key, value, value);
            if (response.isSuccess()) {
                return true;
            } else {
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
        if (!StringUtils.isEmpty(errorMessage))
            AppUtils.showLongToast(KowsarnetApplication.getAppContext(), errorMessage).show();
    }

}
