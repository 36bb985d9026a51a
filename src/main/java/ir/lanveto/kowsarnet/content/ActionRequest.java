package ir.lanveto.kowsarnet.content;

import ir.lanveto.kowsarnet.service.domain.BaseResponse;
import ir.lanveto.kowsarnet.service.domain.PasswordPolicy;
import app.api.KowsarnetServiceApi;

/**
 * Asks the server whether the user must change the password, for the given form type (a
 * PasswordAction value). The callback gets the server's response, or null when the call threw.
 */
public class ActionRequest extends DialogTask<BaseResponse<PasswordPolicy>> {
    private String formType;

    public ActionRequest(String formType) {
        this.formType = formType;
    }

    @Override
    protected BaseResponse<PasswordPolicy> doInBackground(Void... params) {
        try {
            return KowsarnetServiceApi.getInstance().getUserSettings(formType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
