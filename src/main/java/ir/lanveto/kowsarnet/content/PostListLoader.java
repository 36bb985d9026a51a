/*
 * Pages post search results for a query, optionally limited to one Group3 by its id, with 0 sent
 * when there is no filter. A successful page posts a ScoreEvent with EDIT carrying the search
 * count and time. The raw response is wrapped in a ResultListWrapper. With a null or empty query
 * no request is made and fetchPage returns null; setSearch changes both inputs for later pages.
 */
package ir.lanveto.kowsarnet.content;

import android.content.Context;
import android.util.Log;

import de.greenrobot.event.EventBus;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.app.KowsarnetApplication;
import ir.lanveto.kowsarnet.service.domain.BaseResponse;
import ir.lanveto.kowsarnet.service.domain.Group3;
import ir.lanveto.kowsarnet.service.domain.ListResponse;
import ir.lanveto.kowsarnet.service.domain.Post;
import ir.lanveto.kowsarnet.service.domain.ResultListWrapper;
import ir.lanveto.kowsarnet.service.domain.SearchResponse;
import app.api.ApiUrls;
import app.api.KowsarnetServiceApi;

import org.apache.commons.lang3.StringUtils;

public class PostListLoader extends PageLoader<ListResponse<Post>> {

    private String query;
    private Group3 filter;

    public PostListLoader(Context context) {
        this(context, null, null);
    }

    public PostListLoader(Context context, String query, Group3 filter) {
        super(context);
        setSearch(query, filter);
    }

    public String getQuery() {
        return query;
    }

    @Override
    protected ListResponse<Post> fetchPage(int offset, int limit) {
        try {
            // StringUtils.isEmpty treats null and "" alike. A loader from the no-argument
            // constructor therefore returns null for every page until setSearch gives a query.
            if (!StringUtils.isEmpty(query)){
                long id = filter != null ? filter.getId() : 0L;
                BaseResponse res = KowsarnetServiceApi.getInstance().searchCollections(query, id, offset, limit);
                if (ApiUrls.debugMode) {
                    Log.e("LOG", "SearchPostListLoader res: " + KowsarnetServiceApi.getGson().toJson(res));
                }

                if(res != null && res.isSuccess() && res.getResult() != null){
                    // Casts the raw result to SearchResponse; any other result type throws
                    // ClassCastException, which the catch turns into an error list.
                    EventBus.getDefault().post(new ScoreEvent(this.filter, ((SearchResponse) res.getResult()).getSearchCount(), ((SearchResponse) res.getResult()).getSearchTime(), EventType.EDIT));
                }

                // Here the no-result hint goes onto successful responses whose message is null or
                // empty.
                if (res != null && (res.isSuccess() && (res.getMessage() == null || res.getMessage().equals(""))))
                    res.setMessage(KowsarnetApplication.getAppContext().getResources().getString(R.string.hint_no_result));

                return new ResultListWrapper<>(res);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return ListResponse.error(Post.class, ErrorType.fromException(e).getMessage());
        }
        return null;
    }

    public void setSearch(String query, Group3 filter) {
        this.query = query;
        this.filter = filter;
    }

}
