/*
 * Gson model of a label with color, count, hash, icons, index and name. Only color, count and name
 * can be read, and the name can be replaced after parsing.
 */
package ir.lanveto.kowsarnet.service.domain;

import com.google.gson.annotations.SerializedName;

public class Label {

	@SerializedName("color")
	private String	color;

	@SerializedName("count")
	private long	count;

	@SerializedName("hash")
	private String	hash;

	@SerializedName("icons")
	private String	icons;

	@SerializedName("index")
	private String	index;

	@SerializedName("name")
	private String	name;

	public String getColor() {
		return color;
	}

	public long getCount() {
		return count;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
