/*
 * Loads one page of Message items for a FeedType filter, asking getCategoryItems for the given
 * offset and count when a network is available. Offline, only the first page (offset 0) gets a
 * result, built from getSubcategories(filter), and later offsets return null. Any exception
 * becomes an error ListResponse carrying the ErrorType message.
 */
package ir.lanveto.kowsarnet.content;

import android.content.Context;
import ir.lanveto.kowsarnet.service.domain.FeedType;
import ir.lanveto.kowsarnet.service.domain.ListResponse;
import ir.lanveto.kowsarnet.service.domain.Message;
import ir.lanveto.kowsarnet.util.NetworkUtil;

import app.api.KowsarnetServiceApi;

public class FeedLoader extends PageLoader<ListResponse<Message>> {
    private FeedType filter;

    public FeedLoader(Context context, FeedType filter) {
        super(context);
        this.filter = filter;
    }

    @Override
    protected ListResponse<Message> fetchPage(int offset, int count) {
        try {
            if (NetworkUtil.isNetworkAvailable(getContext())) {
                return KowsarnetServiceApi.getInstance().getCategoryItems(filter, offset, count);
            } else {
                if (offset == 0)
                    return new ListResponse<>(KowsarnetServiceApi.getInstance().getSubcategories(filter));
                else
                    return null;
            }
        } catch (Exception exp) {
            exp.printStackTrace();
            return ListResponse.error(Message.class, ErrorType.fromException(exp).getMessage());
        }
    }
}
