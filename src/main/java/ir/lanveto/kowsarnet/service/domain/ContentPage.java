/*
 * Gson-mapped page holding a list of tab queries and a list of action items; each getter returns
 * the parsed list as is, null when the JSON lacks that key.
 */
package ir.lanveto.kowsarnet.service.domain;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ContentPage {

    @SerializedName("tabs")
    private List<SearchQuery> tabs;

    @SerializedName("content")
    private List<ActionItem> content;

    public List<ActionItem> getContent() {
        return content;
    }

    public List<SearchQuery> getTabs() {
        return tabs;
    }
}
