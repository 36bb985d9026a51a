/*
 * Poll answer modes, each tied to its wire string for Gson and toString.
 */
package ir.lanveto.kowsarnet.service.domain;

import com.google.gson.annotations.SerializedName;

public enum PollType {

    @SerializedName("single")
    SingleChoice("single"),

    @SerializedName("multi")
    MultiChoice("multi");

    private final String value;

    PollType(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }

}
