/*
 * Fetches one page of ValueCount results for a query through getAds and returns them, logging the
 * response as JSON when debug mode is on.
 */
package ir.lanveto.kowsarnet.content;

import android.util.Log;

import ir.lanveto.kowsarnet.service.domain.ListResponse;
import ir.lanveto.kowsarnet.service.domain.ValueCount;
import app.api.ApiUrls;
import app.api.KowsarnetServiceApi;

public class HashTagSearchTask extends DialogTask<ListResponse<ValueCount>> {

    private String query;
    private int page;

    public HashTagSearchTask(String query, int page) {
        this.query = query;
        this.page = page;
    }

    @Override
    protected ListResponse<ValueCount> doInBackground(Void... voids) {
        ListResponse<ValueCount> results = null;
        try {
            results = KowsarnetServiceApi.getInstance().getAds(query, page);
            if (ApiUrls.debugMode) {
                Log.e("LOG", "SearchForHashTagTask res: " + KowsarnetServiceApi.getGson().toJson(results));
            }
        } catch (Exception e) {
            // Errors are only printed, so a failure reaches the caller as a null result with no
            // message.
            e.printStackTrace();
        }
        return results;
    }

}
