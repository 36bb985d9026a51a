/*
 * Gson-mapped activity record holding action, description, post time and owner; only the owner is
 * exposed through a getter.
 */
package ir.lanveto.kowsarnet.service.domain;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class Activity2 {

	@SerializedName("action")
	private String type;

	@SerializedName("description")
	private String typeTitle;

	@SerializedName("time_posted")
	private Date timePosted;

	@SerializedName("owner")
	private User owner;

	public User getOwner() {
		return owner;
	}
}
