/*
 * Asks the service to send a message to the given email or phone by the chosen VerificationMethod.
 * The outcome is toasted once DialogTask has closed the dialog and called back. True means the
 * request succeeded; false means the server refused or an exception occurred.
 */
package ir.lanveto.kowsarnet.content;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.app.KowsarnetApplication;
import ir.lanveto.kowsarnet.service.domain.ApiResponse;
import ir.lanveto.kowsarnet.service.domain.BaseResponse;
import ir.lanveto.kowsarnet.service.domain.VerificationMethod;
import ir.lanveto.kowsarnet.util.AppUtils;
import app.api.KowsarnetServiceApi;

import org.apache.commons.lang3.StringUtils;

public class PasswordRecoveryTask extends DialogTask<Boolean> {
    private String email;
    private VerificationMethod method;
    private String phone;
    private String message;

    public PasswordRecoveryTask(String email, VerificationMethod method, String phone) {
        this.email = email;
        this.method = method;
        this.phone = phone;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            BaseResponse<ApiResponse> response =
                    KowsarnetServiceApi.getInstance().sendMessageTo(email, method, phone);

            // Success depends only on isSuccess; the ApiResponse body is never read.
            if (response.isSuccess()) {
                return true;
            } else {
                message = response.getMessage();
            }
        } catch (Exception e) {
            e.printStackTrace();
            message = ErrorType.fromException(e).getMessage();
        }

        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        if (result) {
            // A successful send replaces any text with a fixed notice from resources, so the
            // success toast uses the app's own wording.
            message = KowsarnetApplication.getAppContext().getString(R.string.message_your_password_will_be_sent_to_you);
        }

        // On failure, the server text or the exception text is shown, unless it is null or empty.
        if (!StringUtils.isEmpty(message)) {
            AppUtils.showLongToast(KowsarnetApplication.getAppContext(), message).show();
        }
    }

}
