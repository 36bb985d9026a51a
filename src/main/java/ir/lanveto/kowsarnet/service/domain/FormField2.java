/*
 * Describes one dynamic form field from JSON: label, name, placeholder, type, data type, a current
 * value, a required flag, a regex string and an optional list of choices. Every member is
 * read-only after parsing. Callers that build or validate the form read these values; this class
 * does no matching or checking itself.
 */
package ir.lanveto.kowsarnet.service.domain;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FormField2 {

    /**
     * Kept apart from "type", and both are plain strings with no fixed set of values here.
     */
    @SerializedName("data_type")
    private String dataType;

    /**
     * Choices from the JSON "values" array; this is null when the key is absent, so callers must
     * check before iterating.
     */
    @SerializedName("values")
    private List<FieldOption> fieldvalues;

    @SerializedName("label")
    private String label;

    @SerializedName("name")
    private String name;

    @SerializedName("placeholder")
    private String placeholder;

    /**
     * Stored as an uncompiled string; nothing here applies it to value.
     */
    @SerializedName("regex")
    private String regex;

    @SerializedName("required")
    private boolean required;

    @SerializedName("type")
    private String type;

    @SerializedName("value")
    private String value;

    public String getDataType() {
        return dataType;
    }

    public List<FieldOption> getFieldValues() {
        return fieldvalues;
    }

    public String getLabel() {
        return label;
    }

    public String getName() {
        return name;
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public String getRegex() {
        return regex;
    }

    public boolean isRequired() {
        return required;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    /**
     * One selectable choice. Its id is a string, so it is compared to stored values as text.
     */
    public class FieldOption {

        @SerializedName("id")
        private String id;

        @SerializedName("title")
        private String title;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }
    }
}
