/*
 * Two ownership kinds sent as the strings 0 and 1. Gson maps them both ways, and toString returns
 * the same string.
 */
package ir.lanveto.kowsarnet.service.domain;

import com.google.gson.annotations.SerializedName;

public enum OwnershipType {

	@SerializedName("0")
	Nazer("0"),
	@SerializedName("1")
	Malek("1");

	private final String value;

	private OwnershipType(final String text) {
		this.value = text;
	}

	@Override
	public String toString() {
		return value;
	}
}
