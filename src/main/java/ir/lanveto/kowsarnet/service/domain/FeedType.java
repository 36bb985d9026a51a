package ir.lanveto.kowsarnet.service.domain;

import com.google.gson.annotations.SerializedName;

/**
 * Lists the feed kinds. Each constant carries the same double-underscore string used by its
 * SerializedName, and toString returns that string, so the value can go straight into requests.
 */
public enum FeedType {
    @SerializedName("__notification")
    Notification("__notification"),
    @SerializedName("__send")
    Send("__send"),
    @SerializedName("__private")
    Private("__private"),
    @SerializedName("__all")
    All("__all");

    private final String value;

    FeedType(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
