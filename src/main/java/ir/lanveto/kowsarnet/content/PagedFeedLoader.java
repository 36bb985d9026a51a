/*
 * Pages through the Message items of a channel message, keeping the last received item as a
 * cursor. Online, each fetch calls fetchThreadMessages with lastItem's id and nextPage, and
 * ignores offset. Offline, a non-zero count returns the channel's items from getChannelItems,
 * found by firstItem's hash, and drops the page size to 0. A null channel makes every fetch return
 * null, and any exception becomes an error ListResponse.
 */
package ir.lanveto.kowsarnet.content;

import android.content.Context;
import ir.lanveto.kowsarnet.service.domain.ListResponse;
import ir.lanveto.kowsarnet.service.domain.Message;
import ir.lanveto.kowsarnet.util.NetworkUtil;

import app.api.KowsarnetServiceApi;

public class PagedFeedLoader extends PageLoader<ListResponse<Message>> {

    private Message lastItem;
    private Message firstItem;
    private int nextPage = 0;

    public PagedFeedLoader(Context context, Message channel) {
        super(context);
        setPageSize(9);
        this.firstItem = channel;
        this.lastItem = channel;
    }

    @Override
    protected ListResponse<Message> fetchPage(int offset, int count) {
        try {
            if (lastItem != null) {
                if (NetworkUtil.isNetworkAvailable(getContext())) {
                    // Restores the page size of 9 after an offline fetch has set it to 0.
                    setPageSize(9);
                    ListResponse<Message> response = KowsarnetServiceApi.getInstance().
                            fetchThreadMessages(lastItem.getId(), nextPage, count);
                    // The last item of this page, when present, becomes the cursor for the next
                    // one. nextPage moves from 0 to 1 after the first request and stays 1.
                    Message last = response != null ? response.last() : null;
                    if (last != null) {
                        lastItem = last;
                    }
                    if (nextPage == 0) {
                        nextPage = 1;
                    }
                    return response;
                } else {
                    if (count == 0)
                        return null;
                    else {
                        ListResponse<Message> response = new ListResponse<>(
                                KowsarnetServiceApi.getInstance().getChannelItems(firstItem.getMessageHash()));
                        // Set only after the response is built, so an exception from
                        // getChannelItems leaves the page size unchanged.
                        setPageSize(0);
                        return response;

                    }
                }
            } else {
                return null;
            }
        } catch (Exception exp) {
            exp.printStackTrace();
            return ListResponse.error(Message.class, ErrorType.fromException(exp).getMessage());
        }
    }

}
