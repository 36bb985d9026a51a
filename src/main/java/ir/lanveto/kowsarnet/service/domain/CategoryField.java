/*
 * Describes one field of a categorized form as parsed by Gson: its name, label, FieldType, value
 * and whether it is a header. The header flag and header name can also be set, so callers can mark
 * a field as a section heading after parsing.
 */
package ir.lanveto.kowsarnet.service.domain;

import com.google.gson.annotations.SerializedName;

public class CategoryField {

	@SerializedName("header_name")
	private String headerName;

	@SerializedName("hint")
	private String hint;

	@SerializedName("is_header")
	private boolean isHeader;

	@SerializedName("label")
	private String label;

	@SerializedName("name")
	private String name;

	@SerializedName("required")
	private boolean isRequired;

	@SerializedName("type")
	private FieldType type;

	@SerializedName("user_editable")
	private boolean isUserEditable;

	/**
	 * An array, so one field can carry several values.
	 */
	@SerializedName("value")
	private String[] value;

	public String getHeaderName() {
		return headerName;
	}

	public String getLabel() {
		return label;
	}

	public String getName() {
		return name;
	}

	public FieldType getType() {
		return type;
	}

	public String[] getValue() {
		return value;
	}

	public boolean isHeader() {
		return isHeader;
	}

	public void setHeader(boolean isHeader) {
		this.isHeader = isHeader;
	}

	public void setHeaderName(String headerName) {
		this.headerName = headerName;
	}
}
