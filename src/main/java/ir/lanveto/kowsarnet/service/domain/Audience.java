/*
 * Audience values used as ChatGroup's type. Each constant maps to the same lowercase JSON string,
 * which toString also returns; Circle gives "circle".
 */
package ir.lanveto.kowsarnet.service.domain;

import com.google.gson.annotations.SerializedName;

public enum Audience {
    @SerializedName("public") Public("public"),
    @SerializedName("friends") Friends("friends"),
    @SerializedName("circle") Circle("circle"),
    @SerializedName("group") Group("group");

    private final String value;

    Audience(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
