/*
 * A form title plus its supervisor field; form_fields holds a single SupervisorField object, not a
 * list.
 */
package ir.lanveto.kowsarnet.service.domain;

import com.google.gson.annotations.SerializedName;

public class SupervisorForm {

	@SerializedName("form_title")
	private String formTitle;

	@SerializedName("form_fields")
	private SupervisorField groupSupervisorsFields;

	public SupervisorField getGroupSupervisorsFields() {
		return groupSupervisorsFields;
	}
}
