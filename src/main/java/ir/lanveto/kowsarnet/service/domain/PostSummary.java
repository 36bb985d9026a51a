/*
 * Short post reference from JSON, keyed by the guid post id.
 */
package ir.lanveto.kowsarnet.service.domain;

import com.google.gson.annotations.SerializedName;

public class PostSummary {
    @SerializedName("desc")
    private String description;
    @SerializedName("guid")
    private int mainPostId;

    public String getDescription() {
        return description;
    }

    public int getMainPostId() {
        return mainPostId;
    }

    @Override
    public boolean equals(Object o) {
        // Equality and hashCode both use only mainPostId, so the two agree when summaries are used
        // in sets or map keys.
        return o != null && o instanceof PostSummary && ((PostSummary)o).getMainPostId() == this.mainPostId;
    }

    @Override
    public int hashCode() {
        return mainPostId;
    }

    @Override
    public String toString() {
        return this.getDescription();
    }
}
