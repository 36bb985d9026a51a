/*
 * Loads the service's blocked Group2 list as a single page. Only the first fetch, at offset 0,
 * makes a request, and any later offset yields null.
 */
package ir.lanveto.kowsarnet.content;

import android.content.Context;

import ir.lanveto.kowsarnet.service.domain.Group2;
import ir.lanveto.kowsarnet.service.domain.ListResponse;
import app.api.KowsarnetServiceApi;

public class FeedPageLoader extends PageLoader<ListResponse<Group2>> {

    public FeedPageLoader(Context context) {
        super(context);
    }

    @Override
    protected ListResponse<Group2> fetchPage(int offset, int limit) {
        // The limit is not used, because getBlockedList takes no paging arguments.
        if(offset==0) {
            try {
                return KowsarnetServiceApi.getInstance().getBlockedList();
            } catch (Exception e) {
                e.printStackTrace();
                return ListResponse.error(Group2.class, ErrorType.fromException(e).getMessage());
            }
        }
        return null;
    }
}
