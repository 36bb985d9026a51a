package ir.lanveto.kowsarnet.content;

import android.content.Context;

import ir.lanveto.kowsarnet.service.domain.ListResponse;
import ir.lanveto.kowsarnet.service.domain.ResultListWrapper;
import ir.lanveto.kowsarnet.service.domain.User;

import app.api.KowsarnetServiceApi;

/**
 * Loads pages of the people whose profile tag tagName holds tagValue.
 */
public class PeopleProvider extends PageLoader<ListResponse<User>> {

    private String tagName;
    private String tagValue;

    public PeopleProvider(Context context) {
        super(context);
    }

    /**
     * The new tag applies from the next fetched page.
     */
    public void setTagFilter(String tagName, String tagValue) {
        this.tagName = tagName;
        this.tagValue = tagValue;
    }

    @Override
    protected ListResponse<User> fetchPage(int offset, int limit) {
        try {
            // The value is the searched phrase and the name selects the tag.
            return new ResultListWrapper<>(KowsarnetServiceApi.getInstance().searchByTitle(tagValue, tagName, offset, limit));
        } catch (Exception e) {
            e.printStackTrace();
            return ListResponse.error(User.class, ErrorType.fromException(e).getMessage());
        }
    }
}
