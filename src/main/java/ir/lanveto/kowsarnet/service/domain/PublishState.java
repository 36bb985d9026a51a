/*
 * Two publish states, each serialized and printed as its lowercase wire string.
 */
package ir.lanveto.kowsarnet.service.domain;

import com.google.gson.annotations.SerializedName;

public enum PublishState {

    @SerializedName("published")
    Published("published"),
    @SerializedName("unpublished")
    Unpublished("unpublished");

    private final String value;

    PublishState(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }

}
