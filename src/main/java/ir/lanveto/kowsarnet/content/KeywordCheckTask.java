/*
 * Submits a keyword to the service's register call in the background. It returns true on a
 * successful response that carries a result and false otherwise. The text that comes back is
 * toasted after DialogTask finishes, on success as well as on failure.
 */
package ir.lanveto.kowsarnet.content;

import ir.lanveto.kowsarnet.app.KowsarnetApplication;
import ir.lanveto.kowsarnet.service.domain.ActionResponse;
import ir.lanveto.kowsarnet.service.domain.BaseResponse;
import ir.lanveto.kowsarnet.util.AppUtils;
import app.api.KowsarnetServiceApi;

import org.apache.commons.lang3.StringUtils;

public class KeywordCheckTask extends DialogTask<Boolean> {
    private String keyword;
    private String error;

    public KeywordCheckTask(String keyword) {

        this.keyword = keyword;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            // The same keyword is passed as both arguments of register.
            BaseResponse<ActionResponse> response =
                    KowsarnetServiceApi.getInstance().register(keyword, keyword);

            if (response.isSuccess() && response.getResult() != null) {
                // On success the result's own message is stored in error too, so the user sees it
                // as a toast despite the field's name.
                error = response.getResult().getMessage();
                return true;
            } else {
                error = response.getMessage();
            }
        } catch (Exception e) {
            e.printStackTrace();
            error = ErrorType.fromException(e).getMessage();
        }

        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        // Null and empty text are both skipped, so a successful result without a message shows
        // nothing.
        if (!StringUtils.isEmpty(error)) {
            AppUtils.showLongToast(KowsarnetApplication.getAppContext(), error).show();
        }
    }

}
