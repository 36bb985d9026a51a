/*
 * Visibility levels, each tied to its wire string for Gson and toString.
 */
package ir.lanveto.kowsarnet.service.domain;

import com.google.gson.annotations.SerializedName;

public enum Visibility {

    @SerializedName("public")
    Public("public"),

    @SerializedName("private")
    Private("private");

    private final String value;

    Visibility(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }

}
