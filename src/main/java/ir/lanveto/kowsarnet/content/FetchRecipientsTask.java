/*
 * Fetches the GroupInfo list from getFavorites off the UI thread and returns the response
 * unchecked.
 */
package ir.lanveto.kowsarnet.content;

import ir.lanveto.kowsarnet.service.domain.GroupInfo;
import ir.lanveto.kowsarnet.service.domain.ListResponse;
import app.api.KowsarnetServiceApi;

public class FetchRecipientsTask extends DialogTask<ListResponse<GroupInfo>> {

    @Override
    protected ListResponse<GroupInfo> doInBackground(Void... voids) {
        try {
            ListResponse<GroupInfo> result = KowsarnetServiceApi.getInstance().getFavorites();
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null is returned only after an exception has been caught and printed.
        return null;
    }

}
