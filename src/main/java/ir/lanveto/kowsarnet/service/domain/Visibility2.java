/*
 * Two-value visibility enum whose Gson names and toString both give the lowercase wire value, such
 * as "circle" for Circle.
 */
package ir.lanveto.kowsarnet.service.domain;

import com.google.gson.annotations.SerializedName;

public enum Visibility2 
{
	@SerializedName("public")
	Public("public"),
	@SerializedName("circle")
	Circle("circle");

	private final String value;
	
	Visibility2(String value)
	{
		this.value = value;
	}

	/**
	 * Returns the wire string rather than the constant name, so it can be used directly in
	 * requests.
	 */
	public String toString()
	{
		return this.value;
	}

}
