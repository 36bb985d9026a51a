/*
 * Verification channels, by mobile SMS or by email. Gson maps the strings mobile and email, which
 * toString also returns.
 */
package ir.lanveto.kowsarnet.service.domain;

import com.google.gson.annotations.SerializedName;

public enum VerificationMethod {

	@SerializedName("mobile")
	BySMS("mobile"),
	@SerializedName("email")
	ViaEmail("email");

	private final String value;

	private VerificationMethod(final String text) {
		this.value = text;
	}

	@Override
	public String toString() {
		return value;
	}
}
