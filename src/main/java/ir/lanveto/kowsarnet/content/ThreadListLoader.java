/*
 * Each page calls getAlbumItems with the current filter and the offset and limit it is given. The
 * filter may be null, as the one-argument constructor passes, and is forwarded as is. An exception
 * becomes an error list carrying the ErrorType message instead of propagating.
 */
package ir.lanveto.kowsarnet.content;

import android.content.Context;

import ir.lanveto.kowsarnet.service.domain.Group3;
import ir.lanveto.kowsarnet.service.domain.ListResponse;
import ir.lanveto.kowsarnet.service.domain.UserProfile;
import app.api.KowsarnetServiceApi;

/**
 * Pages through UserProfile results for an optional Group3 filter.
 */
public class ThreadListLoader extends PageLoader<ListResponse<UserProfile>> {

    private Group3 filter;
    private String query;


    public ThreadListLoader(Context context) {
        this(context, null);
    }

    public ThreadListLoader(Context context, Group3 filter) {
        super(context);
        setFilter(filter);
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public String getQuery() {
        return query;
    }

    @Override
    protected ListResponse<UserProfile> fetchPage(int offset, int limit) {
        try {
            return KowsarnetServiceApi.getInstance().getAlbumItems(filter, offset, limit);
        } catch (Exception e) {
            e.printStackTrace();
            return ListResponse.error(UserProfile.class, ErrorType.fromException(e).getMessage());
        }
    }

    /**
     * Read on every fetchPage, so a change applies from the next page requested.
     */
    public void setFilter(Group3 filter) {
        this.filter = filter;
    }
}
