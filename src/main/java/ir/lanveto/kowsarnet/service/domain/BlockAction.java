/*
 * Block and unblock actions. Gson reads and writes them by their lowercase names, and toString
 * returns that same string.
 */
package ir.lanveto.kowsarnet.service.domain;

import com.google.gson.annotations.SerializedName;

public enum BlockAction {

	@SerializedName("block")
	Block("block"),
	@SerializedName("unblock")
	UnBlock("unblock");

	private final String value;

	private BlockAction(final String text) {
		this.value = text;
	}

	@Override
	public String toString() {
		return value;
	}
}
