/*
 * Gson model of a form definition holding its FormField2 list, help text and send button label;
 * only the field list has a getter.
 */
package ir.lanveto.kowsarnet.service.domain;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FormConfig {

	@SerializedName("form_fields")
	private List<FormField2>	formFields;

	@SerializedName("form_help")
	private String			formHelp;

	@SerializedName("send_button_text")
	private String			sendButtonText;

	public List<FormField2> getFormFields() {
		return formFields;
	}

}
