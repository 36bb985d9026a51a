/*
 * Pages through RankingEntry items from getRankings, using the offset and limit supplied by
 * PageLoader. Exceptions are turned into error responses instead of being thrown to the loader's
 * caller.
 */
package ir.lanveto.kowsarnet.content;

import android.content.Context;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.app.KowsarnetApplication;
import ir.lanveto.kowsarnet.service.domain.ListResponse;
import ir.lanveto.kowsarnet.service.domain.RankingEntry;
import app.api.KowsarnetServiceApi;

public class NotificationPageLoader extends PageLoader<ListResponse<RankingEntry>> {

    public NotificationPageLoader(Context context) {
        super(context);
    }

    @Override
    protected ListResponse<RankingEntry> fetchPage(int offset, int limit) {
        try {
            ListResponse<RankingEntry> result = KowsarnetServiceApi.getInstance().getRankings(offset, limit);
            // A null response passes through unchanged. A failure without a message gets the
            // no-result hint, so the screen has text to show.
            if (result != null && !result.isSuccess() && (result.getMessage() == null || result.getMessage().equals(""))) {
                result.setMessage(KowsarnetApplication.getAppContext().getResources().getString(R.string.hint_no_result));
            }

            return result;
        } catch (Exception e) {
            e.printStackTrace();
            // The class literal types the empty error response, and ErrorType supplies its
            // message.
            return ListResponse.error(RankingEntry.class, ErrorType.fromException(e).getMessage());
        }
    }

}
