/*
 * Gson model of a supervisor field of a form: hint, matching rules, service settings, title, type,
 * value and the supervisors.
 */
package ir.lanveto.kowsarnet.service.domain;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SupervisorField {

	@SerializedName("hint")
	private String				hint;

	@SerializedName("match_on")
	private String				matchOn;

	@SerializedName("match_owner")
	private String				matchOwner;

	@SerializedName("name")
	private String				name;

	@SerializedName("service")
	private String				service;

	/**
	 * Filled from the JSON key supervisors_icon as a list of User. This is the only field with a
	 * getter.
	 */
	@SerializedName("supervisors_icon")
	private List<User>			supervisor;

	@SerializedName("title")
	private String				title;
	@SerializedName("type")
	private String				type;
	@SerializedName("use_service")
	private boolean				isUseService;
	@SerializedName("value")
	private String				value;

	public List<User> getSupervisor() {
		return supervisor;
	}

}
