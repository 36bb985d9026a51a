/*
 * Pages feed search results for a query, wrapping each raw response in a ResultListWrapper. A
 * failed response without a message gets the no-result hint. A successful response that carries a
 * message posts a TimedAction with the search count and time as EDIT.
 */
package ir.lanveto.kowsarnet.content;

import android.content.Context;

import de.greenrobot.event.EventBus;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.app.KowsarnetApplication;
import ir.lanveto.kowsarnet.service.domain.BaseResponse;
import ir.lanveto.kowsarnet.service.domain.ListResponse;
import ir.lanveto.kowsarnet.service.domain.Post;
import ir.lanveto.kowsarnet.service.domain.ResultListWrapper;
import ir.lanveto.kowsarnet.service.domain.SearchResponse;
import app.api.KowsarnetServiceApi;

public class TagSearchLoader extends PageLoader<ListResponse<Post>> {

    private String query;

    public TagSearchLoader(Context context, String query) {
        super(context);
        this.query = query;
    }

    @Override
    protected ListResponse<Post> fetchPage(int offset, int limit) {
        try {
            BaseResponse res = KowsarnetServiceApi.getInstance().searchFeed(query, offset, limit);

            if (res != null && (!res.isSuccess() && (res.getMessage() == null || res.getMessage().equals(""))))
                res.setMessage(KowsarnetApplication.getAppContext().getResources().getString(R.string.hint_no_result));

            // The event needs a non-null message, so a successful response whose message is null
            // posts nothing. The SearchResponse cast throws if the result has another type, and
            // the catch then returns an error list.
            if(res != null && res.isSuccess() && res.getMessage() != null){
                EventBus.getDefault().post(new TimedAction(((SearchResponse) res.getResult()).getSearchCount(), ((SearchResponse) res.getResult()).getSearchTime(), EventType.EDIT));
            }

            return new ResultListWrapper<>(res);
        } catch (Exception e) {
            e.printStackTrace();
            return ListResponse.error(Post.class, ErrorType.fromException(e).getMessage());
        }
    }

}
