/*
 * The input kinds a CategoryField can have, from plain and long text through dates, choice lists,
 * ratings and phone numbers. Gson maps the JSON type string to a constant through each
 * SerializedName. Every constant stores that same string, so toString returns exactly the value
 * sent; for example, MultiSelect gives multiselect.
 */
package ir.lanveto.kowsarnet.service.domain;

import com.google.gson.annotations.SerializedName;

public enum FieldType {

	@SerializedName("text")
	Text("text"),
	@SerializedName("longtext")
	LongText("longtext"),
	@SerializedName("tags")
	Tags("tags"),
	@SerializedName("location")
	Location("location"),
	@SerializedName("url")
	URL("url"),
	@SerializedName("email")
	Email("email"),
	@SerializedName("date")
	Date("date"),
	@SerializedName("calendar")
	Calendar("calendar"),
	@SerializedName("dropdown")
	Dropdown("dropdown"),
	@SerializedName("radio")
	Radio("radio"),
	@SerializedName("multiselect")
	MultiSelect("multiselect"),
	@SerializedName("pm_rating")
	PMRating("pm_rating"),
	@SerializedName("user_roles_tag")
	UserRolesTag("user_roles_tag"),
	@SerializedName("mobile_number")
	MobileNumber("mobile_number"),
	@SerializedName("phone_number")
	PhoneNumber("phone_number");

	private final String value;

	private FieldType(final String text) {
		this.value = text;
	}

	@Override
	public String toString() {
		return value;
	}

}
