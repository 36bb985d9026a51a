/*
 * A named category of CategoryField entries, forming one block of a form parsed by Gson.
 */
package ir.lanveto.kowsarnet.service.domain;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FieldCategory {

	@SerializedName("fields")
	private List<CategoryField>	fields;

	@SerializedName("category_name")
	private String				name;

	public List<CategoryField> getFields() {
		return fields;
	}

	public String getName() {
		return name;
	}
}
