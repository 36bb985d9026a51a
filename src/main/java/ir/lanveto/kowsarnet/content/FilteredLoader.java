package ir.lanveto.kowsarnet.content;

import android.content.Context;

import de.greenrobot.event.EventBus;

import ir.lanveto.kowsarnet.service.domain.BaseResponse;
import ir.lanveto.kowsarnet.service.domain.ListResponse;
import ir.lanveto.kowsarnet.service.domain.NamedLabel;
import ir.lanveto.kowsarnet.service.domain.ResultListWrapper;
import ir.lanveto.kowsarnet.service.domain.SearchResponse;
import ir.lanveto.kowsarnet.service.domain.User;

import app.api.KowsarnetServiceApi;

/**
 * Loads pages of people: a non-null filter searches people by that text, otherwise the people of
 * the recommendation category are listed.
 */
public class FilteredLoader extends PageLoader<ListResponse<User>> {

    private NamedLabel category;
    private String filter;

    public FilteredLoader(Context context) {
        super(context);
    }

    /**
     * The new category applies from the next fetched page.
     */
    public void setCategory(NamedLabel category) {
        this.category = category;
    }

    public String getFilter() {
        return filter;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    @Override
    protected ListResponse<User> fetchPage(int offset, int limit) {
        try {
            if (filter != null) {
                BaseResponse<SearchResponse<User>> result = KowsarnetServiceApi.getInstance().searchPeople(filter, offset, limit);
                // Search count and time go to the list header as an ActionRecord2.
                if (result != null && result.isSuccess() && result.getResult() != null)
                    EventBus.getDefault().post(new ActionRecord2(result.getResult().getSearchCount(), result.getResult().getSearchTime(), EventType.EDIT));
                return new ResultListWrapper<>(result);
            }
            return KowsarnetServiceApi.getInstance().fetchPagedList(category, offset, limit);
        } catch (Exception e) {
            // Errors become an error ListResponse rather than propagating to the loader.
            e.printStackTrace();
            return ListResponse.error(User.class, ErrorType.fromException(e).getMessage());
        }
    }
}
