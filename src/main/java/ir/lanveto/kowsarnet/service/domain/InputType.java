/*
 * Two input kinds, text and dropdown, serialized by Gson under those names and returned by
 * toString.
 */
package ir.lanveto.kowsarnet.service.domain;

import com.google.gson.annotations.SerializedName;

public enum InputType {

	@SerializedName("text")
	Text("text"),
	@SerializedName("dropdown")
	Dropdown("dropdown");

	private final String value;

	private InputType(final String text) {
		this.value = text;
	}

	@Override
	public String toString() {
		return value;
	}

}
