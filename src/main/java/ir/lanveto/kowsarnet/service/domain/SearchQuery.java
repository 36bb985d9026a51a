/*
 * Gson model for a search request; the filter is kept as its raw string and turned into a Reaction
 * through Reaction.fromName on each getFilter call.
 */
package ir.lanveto.kowsarnet.service.domain;

import com.google.gson.annotations.SerializedName;

public class SearchQuery {
    @SerializedName("title")
    private String title;

    @SerializedName("text")
    private String text;

    @SerializedName("filter")
    private String filter;

    public Reaction getFilter() {
        return Reaction.fromName(filter);
    }

    public String getText() {
        return text;
    }
}
