package ir.lanveto.kowsarnet.content;

import ir.lanveto.kowsarnet.app.AppSettings;
import ir.lanveto.kowsarnet.app.KowsarnetApplication;
import ir.lanveto.kowsarnet.service.domain.ActionResponse;
import ir.lanveto.kowsarnet.service.domain.BaseResponse;
import ir.lanveto.kowsarnet.util.AppUtils;

import app.api.KowsarnetServiceApi;

import org.apache.commons.lang3.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends the profile form. Both maps hold the same fields: the Retrofit client sends one value per
 * field, the Ion client a list of values per field. True means the server accepted the form; its
 * message, or the failure text, is shown as a toast.
 */
public class UpdateProfileTask extends DialogTask<Boolean> {
    private Map<String, String> fields;
    private Map<String, List<String>> fieldLists;
    private String errorMessage;

    public UpdateProfileTask(Map<String, String> fields, Map<String, List<String>> fieldLists) {
        this.fields = fields;
        this.fieldLists = fieldLists;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            BaseResponse<ActionResponse> response;
            if (AppSettings.getInstance().isUseRetrofit())
                response = KowsarnetServiceApi.getInstance().updateProfile(new HashMap<String, Object>(fields));
            else
                response = KowsarnetServiceApi.getInstance().changePassword(fieldLists);
            if (response.isSuccess()) {
                if (response.getResult() != null)
                    errorMessage = response.getResult().getMessage();
                return true;
            }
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
        if (!StringUtils.isEmpty(errorMessage)) {
            AppUtils.showLongToast(KowsarnetApplication.getAppContext(), errorMessage).show();
        }
    }
}
