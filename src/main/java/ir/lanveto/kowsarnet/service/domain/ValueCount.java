/*
 * Value and occurrence count pair from JSON.
 */
package ir.lanveto.kowsarnet.service.domain;

import com.google.gson.annotations.SerializedName;

public class ValueCount {

    @SerializedName("count")
    private int count;

    @SerializedName("value")
    private String value;

    public int getCount() {
        return count;
    }

    public String getValue() {
        return value;
    }

    /**
     * Formats as value then count in parentheses, for example "red (4)". A null value prints as
     * "null (4)".
     */
    @Override
    public String toString() {
        return getValue() + " (" + getCount() + ")";
    }

}
