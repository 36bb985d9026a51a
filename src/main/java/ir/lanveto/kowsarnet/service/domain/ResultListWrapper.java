/*
 * Presents a BaseResponse that wraps a SearchResponse as a ListResponse. Status, message, value
 * and validity are forwarded to the wrapped response, and the items come from its search result.
 */
package ir.lanveto.kowsarnet.service.domain;

import java.util.ArrayList;
import java.util.List;

public class ResultListWrapper<T> extends ListResponse<T> {

    private BaseResponse<SearchResponse<T>> response;

    /**
     * The response must not be null, because every overridden method dereferences it.
     */
    public ResultListWrapper(BaseResponse<SearchResponse<T>> response) {
        super();
        this.response = response;
    }

    @Override
    public List<T> getItems() {
        // A missing result gives a new empty list. A present result passes its search list through
        // unchanged, and that list may be null.
        return response.getResult() != null ? response.getResult().getSearchResult() : new ArrayList<T>();
    }

    @Override
    public String getMessage() {
        return response.getMessage();
    }

    @Override
    public boolean isValid() {
        return response.isValid();
    }

    @Override
    public Integer getValue() {
        return response.getValue();
    }

    @Override
    public BaseResponse.ResultStatus getResultStatus() {
        return response.getResultStatus();
    }

    @Override
    public boolean isSuccess() {
        return response.isSuccess();
    }

}
