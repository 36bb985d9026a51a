/*
 * Tag statistics from JSON: a key, a link and a document count kept as a string. The count is
 * shown through a localized label.
 */
package ir.lanveto.kowsarnet.service.domain;

import com.google.gson.annotations.SerializedName;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.app.KowsarnetApplication;

public class TagInfo {

    @SerializedName("doc_count")
    private String docCount;
    @SerializedName("key")
    private String key;
    @SerializedName("link")
    private String url;

    public String getDocCountLabel() {
        // Joins the count, a space and the localized suffix. A count of "12" gives "12 " plus that
        // string, and a null count prints as "null".
        return this.docCount + " " + KowsarnetApplication.getAppContext().getResources().getString(R.string.most_used_tags_past_count);
    }

    public String getKey() {
        return key;
    }

    public String getUrl() {
        return url;
    }

    public void setDocCount(String docCount) {
        this.docCount = docCount;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
