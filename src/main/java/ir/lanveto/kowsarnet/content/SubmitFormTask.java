/*
 * Submits a User with contact and verification strings through submitComment, then shows any
 * message as a long toast. errorMessage is the only link between doInBackground and onPostExecute.
 * It is filled by a failure, a caught exception, or a non-null message in a successful result, and
 * read after the task finishes.
 */
package ir.lanveto.kowsarnet.content;

import ir.lanveto.kowsarnet.app.KowsarnetApplication;
import ir.lanveto.kowsarnet.service.domain.ApiResponse;
import ir.lanveto.kowsarnet.service.domain.BaseResponse;
import ir.lanveto.kowsarnet.service.domain.User;
import ir.lanveto.kowsarnet.util.AppUtils;

import app.api.KowsarnetServiceApi;

import org.apache.commons.lang3.StringUtils;

public class SubmitFormTask extends DialogTask<ApiResponse> {

    private User account;
    private String contact;
    private String verification;
    private String errorMessage;

    public SubmitFormTask(User account, String contact, String verification) {
        super();
        this.account = account;
        this.contact = contact;
        this.verification = verification;
    }

    @Override
    protected ApiResponse doInBackground(Void... arg0) {

        try {
            BaseResponse<ApiResponse> response = KowsarnetServiceApi.getInstance().submitComment(account, contact, verification);
            // Success needs both the success flag and a non-null result. Otherwise the response's
            // own message is kept and null is returned.
            if (response.isSuccess() && response.getResult() != null) {
                if (response.getResult().getMessage() != null) {
                    errorMessage = response.getResult().getMessage();
                }
                return response.getResult();
            }
            errorMessage = response.getMessage();
        } catch (Exception e) {
            e.printStackTrace();
            errorMessage = ErrorType.fromException(e).getMessage();
        }

        return null;
    }

    @Override
    protected void onPostExecute(ApiResponse result) {
        super.onPostExecute(result);
        // StringUtils.isEmpty treats null and "" alike, so a success with no message shows no
        // toast.
        if (!StringUtils.isEmpty(errorMessage)) {
            AppUtils.showLongToast(KowsarnetApplication.getAppContext(), errorMessage).show();
        }
    }

}
