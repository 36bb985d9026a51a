/*
 * Searches getWalletItems with a query string in the background. The whole ListResponse goes to
 * the callback only when it succeeds with a non-null result. Otherwise the callback gets null and
 * the error text is toasted.
 */
package ir.lanveto.kowsarnet.content;

import ir.lanveto.kowsarnet.app.KowsarnetApplication;
import ir.lanveto.kowsarnet.service.domain.IdTitleItem;
import ir.lanveto.kowsarnet.service.domain.ListResponse;
import ir.lanveto.kowsarnet.util.AppUtils;
import app.api.KowsarnetServiceApi;

import org.apache.commons.lang3.StringUtils;

public class SearchTask extends DialogTask<ListResponse<IdTitleItem>> {
    private String query;
    private String error;

    public SearchTask(String query) {

        this.query = query;
    }

    @Override
    protected ListResponse<IdTitleItem> doInBackground(Void... params) {
        try {
            ListResponse<IdTitleItem> response =
                    KowsarnetServiceApi.getInstance().getWalletItems(query);

            // The wrapper response is returned, not just its result, so the caller keeps its
            // message and status.
            if (response.isSuccess() && response.getResult() != null) {
                return response;
            } else {
                // A failed or empty response leaves the server's message for the toast.
                error = response.getMessage();
            }
        } catch (Exception e) {
            e.printStackTrace();
            error = ErrorType.fromException(e).getMessage();
        }

        return null;
    }

    @Override
    protected void onPostExecute(ListResponse<IdTitleItem> result) {
        super.onPostExecute(result);


        // The toast follows super.onPostExecute, so the callback has already run with null.
        if (!StringUtils.isEmpty(error)) {
            AppUtils.showLongToast(KowsarnetApplication.getAppContext(), error).show();
        }
    }

}
