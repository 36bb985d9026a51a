/*
 * Fetches one page of User entries for a paging loader. The Group3 filter is used either to list
 * items or to scope a member search. Each fetchPage call picks the mode by whether searchQuery is
 * null.
 */
package ir.lanveto.kowsarnet.content;

import android.content.Context;

import ir.lanveto.kowsarnet.service.domain.Group3;
import ir.lanveto.kowsarnet.service.domain.ListResponse;
import ir.lanveto.kowsarnet.service.domain.User;

import app.api.KowsarnetServiceApi;

public class ItemListLoader extends PageLoader<ListResponse<User>> {

    private Group3 filter;
    private String searchQuery;

    public ItemListLoader(Context context) {
        this(context, null);
    }

    public void setSearchQuery(String searchQuery) {
        this.searchQuery = searchQuery;
    }

    public String getSearchQuery() {
        return searchQuery;
    }

    public ItemListLoader(Context context, Group3 filter) {
        super(context);
        setFilter(filter);
    }

    public void setFilter(Group3 filter) {
        this.filter = filter;
    }

    @Override
    protected ListResponse<User> fetchPage(int offset, int limit) {
        try {
            // An empty but non-null query still takes the search path, and the filter is passed on
            // in both cases.
            if (searchQuery == null)
                return KowsarnetServiceApi.getInstance().getPlaylistItems(filter, offset, limit);
            return KowsarnetServiceApi.getInstance().searchGroupMembers(searchQuery, filter, offset, limit);
        } catch (Exception e) {
            e.printStackTrace();
            return ListResponse.error(User.class, ErrorType.fromException(e).getMessage());
        }
    }
}
