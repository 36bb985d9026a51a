/*
 * Two edit modes that Gson reads and writes by their SerializedName strings; toString returns that
 * same lowercase string instead of the constant name.
 */
package ir.lanveto.kowsarnet.service.domain;

import com.google.gson.annotations.SerializedName;

public enum EditType {
    @SerializedName("add")
    Add("add"),

    @SerializedName("edit")
    Edit("edit");

    private final String value;

    EditType(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return this.value;
    }
}
