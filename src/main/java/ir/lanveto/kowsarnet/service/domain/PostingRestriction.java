/*
 * Posting restriction values. Each constant carries its JSON string, which toString returns;
 * MembersOnly gives "members_only".
 */
package ir.lanveto.kowsarnet.service.domain;

import com.google.gson.annotations.SerializedName;

public enum PostingRestriction {
    @SerializedName("members_only")
    MembersOnly("members_only"),
    @SerializedName("unrestricted")
    Unrestricted("unrestricted");

    private final String value;

    PostingRestriction(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
