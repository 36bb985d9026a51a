/*
 * Loads GroupInfo recipients one page at a time. With no search query it pages through
 * getNotifications, and with a query it pages through getTagItems. The query field decides the
 * source on each fetchPage call. Debug mode logs each page, and exceptions become an error
 * ListResponse instead of propagating.
 */
package ir.lanveto.kowsarnet.content;

import android.content.Context;
import android.util.Log;

import ir.lanveto.kowsarnet.service.domain.GroupInfo;
import ir.lanveto.kowsarnet.service.domain.ListResponse;
import app.api.ApiUrls;
import app.api.KowsarnetServiceApi;

public class PostRecipientListLoader extends PageLoader<ListResponse<GroupInfo>> {

    /**
     * Null means browse mode, while any non-null value, even an empty string, selects search.
     */
    private String searchQuery;

    public PostRecipientListLoader(Context context) {
        super(context);
    }

    /**
     * The new query takes effect only on the next fetchPage call, and pages already loaded are not
     * refetched here.
     */
    public void setSearchQuery(String query) {
        this.searchQuery = query;
    }

    public String getSearchQuery() {
        return searchQuery;
    }

    @Override
    protected ListResponse<GroupInfo> fetchPage(int page, int max) {
        try {
            // Only null is tested, so an empty query still goes to getTagItems.
            if (searchQuery == null) {
                ListResponse<GroupInfo> result = KowsarnetServiceApi.getInstance().getNotifications(page, max);
                if (ApiUrls.debugMode)
                    Log.e("LOG", "PostGroupRecipientListLoader 1: " + KowsarnetServiceApi.getGson().toJson(result));
                return result;
            } else {
                ListResponse<GroupInfo> result = KowsarnetServiceApi.getInstance().getTagItems(searchQuery, page, max);
                if (ApiUrls.debugMode)
                    Log.e("LOG", "PostGroupRecipientListLoader 2: " + KowsarnetServiceApi.getGson().toJson(result));
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The error response keeps the GroupInfo element type, so callers handle it like a
            // normal page.
            return ListResponse.error(GroupInfo.class, ErrorType.fromException(e).getMessage());
        }
    }

}
