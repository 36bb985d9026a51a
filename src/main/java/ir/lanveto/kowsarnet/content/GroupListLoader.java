/*
 * Page loader that fetches Group3 pages from getReplies, narrowed by an optional Label filter.
 * Failures become an error ListResponse with a localized message.
 */
package ir.lanveto.kowsarnet.content;

import android.content.Context;

import app.api.KowsarnetServiceApi;
import ir.lanveto.kowsarnet.service.domain.Group3;
import ir.lanveto.kowsarnet.service.domain.Label;
import ir.lanveto.kowsarnet.service.domain.ListResponse;

public class GroupListLoader extends PageLoader<ListResponse<Group3>> {
    /**
     * May be null, since the one-argument constructor passes null. It is read on every fetch, so
     * setFilter affects the next page requested.
     */
    private Label filter;

    @Override
    protected ListResponse<Group3> fetchPage(int pageIndex, int size) {
        try {
            return KowsarnetServiceApi.getInstance().getReplies(filter, pageIndex, size);
        } catch (Exception e) {
            e.printStackTrace();
            return ListResponse.error(Group3.class, ErrorType.fromException(e).getMessage());
        }
    }

    public void setFilter(Label filter) {
        this.filter = filter;
    }

    public GroupListLoader(Context context) {
        this(context, null);
    }

    public GroupListLoader(Context context, Label filter) {
        super(context);
        setFilter(filter);

    }
}
