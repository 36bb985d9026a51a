/*
 * Generic Gson envelope for one search: total count, elapsed time and the entities list. Because T
 * is erased, Gson fills the list with T objects only when it is given the full parameterized type.
 */
package ir.lanveto.kowsarnet.service.domain;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SearchResponse<T> {

    @SerializedName("count")
    private long searchCount;

    @SerializedName("time")
    private float searchTime;

    @SerializedName("entities")
    private List<T> searchResult;


    public long getSearchCount() {
        return searchCount;
    }

    public List<T> getSearchResult() {
        return searchResult;
    }

    public float getSearchTime() {
        return searchTime;
    }
}
