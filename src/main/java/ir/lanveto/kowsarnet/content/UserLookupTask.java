/*
 * Looks up details for a username and returns the response only when it succeeds with a non-null
 * result. Otherwise it returns null and keeps the response or exception message, which
 * onPostExecute shows as a long toast.
 */
package ir.lanveto.kowsarnet.content;

import ir.lanveto.kowsarnet.app.KowsarnetApplication;
import ir.lanveto.kowsarnet.service.domain.BaseResponse;
import ir.lanveto.kowsarnet.service.domain.SearchCounts;
import ir.lanveto.kowsarnet.util.AppUtils;
import app.api.KowsarnetServiceApi;

import org.apache.commons.lang3.StringUtils;

public class UserLookupTask extends DialogTask<BaseResponse<SearchCounts>> {

    private String username;
    private String errorMessage;

    public UserLookupTask(String username) {
        this.username = username;
    }

    @Override
    protected BaseResponse<SearchCounts> doInBackground(Void... voids) {
        try {
            BaseResponse<SearchCounts> res = KowsarnetServiceApi.getInstance().getDetails(username);
            // A successful response with a null result counts as a failure here, and its message,
            // possibly empty, decides whether a toast appears.
            if (!res.isSuccess() || res.getResult() == null)
                errorMessage = res.getMessage();
            else
                return res;
        } catch (Exception e) {
            e.printStackTrace();
            errorMessage = ErrorType.fromException(e).getMessage();
        }
        return null;
    }

    @Override
    protected void onPostExecute(BaseResponse<SearchCounts> results) {
        super.onPostExecute(results);
        if (!StringUtils.isEmpty(errorMessage))
            AppUtils.showLongToast(KowsarnetApplication.getAppContext(), errorMessage).show();
    }
}
