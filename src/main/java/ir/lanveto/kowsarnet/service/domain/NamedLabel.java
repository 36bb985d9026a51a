/*
 * A pair of a name and a display label.
 */
package ir.lanveto.kowsarnet.service.domain;

import com.google.gson.annotations.SerializedName;

public class NamedLabel {

	@SerializedName("label")
	private String	label;

	@SerializedName("name")
	private String	name;

	public String getLabel() {
		return label;
	}

	public String getName() {
		return name;
	}

	@Override
	public boolean equals(Object o) {
		// Matches on name alone, ignoring case and the label, so entries named abc and ABC are
		// equal.
		return (o instanceof NamedLabel)
				&& ((NamedLabel) o).getName().equalsIgnoreCase(getName());
	}

}
