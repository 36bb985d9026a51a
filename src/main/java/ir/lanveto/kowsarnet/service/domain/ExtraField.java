/*
 * A titled key parsed from JSON that carries both a single value and a value list. This class does
 * not choose which one a caller reads.
 */
package ir.lanveto.kowsarnet.service.domain;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ExtraField {
    @SerializedName("is_array")
    private boolean isArray;
    @SerializedName("key")
    private String key;
    @SerializedName("title")
    private String title;
    @SerializedName("value")
    private String value;
    @SerializedName("value_array")
    private List<String> valueArray;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public List<String> getValueArray() {
        return valueArray;
    }
}
