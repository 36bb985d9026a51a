/*
 * Runs the service's getAd call in the background for one category id and keyword, and yields the
 * AppVersion it returns. The progress dialog and callback are handled by DialogTask.
 */
package ir.lanveto.kowsarnet.content;

import ir.lanveto.kowsarnet.service.domain.AppVersion;
import ir.lanveto.kowsarnet.service.domain.BaseResponse;
import app.api.KowsarnetServiceApi;

public class CategoryLookupTask extends DialogTask<AppVersion> {
    private int categoryId;
    private String keyword;

    public CategoryLookupTask(int categoryId, String keyword) {
        this.categoryId = categoryId;
        this.keyword = keyword;
    }

    @Override
    protected AppVersion doInBackground(Void... params) {
        try {
            BaseResponse<AppVersion> response =
                    KowsarnetServiceApi.getInstance().getAd(categoryId, keyword);

            // A value is returned only when the response succeeds and carries a non-null result. A
            // failed or empty response, or an exception caught below, ends in null for the
            // callback.
            if (response.isSuccess() && response.getResult() != null) {
                return response.getResult();
            } else {
                response.getMessage();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorType.fromException(e).getMessage();
        }

        return null;
    }

    @Override
    protected void onPostExecute(AppVersion result) {
        // Adds nothing to DialogTask, which closes the dialog and passes the result, possibly
        // null, to the callback.
        super.onPostExecute(result);
    }
}
