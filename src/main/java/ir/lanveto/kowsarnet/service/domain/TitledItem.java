/*
 * An id and title pair whose identity rests on the id alone.
 */
package ir.lanveto.kowsarnet.service.domain;

import com.google.gson.annotations.SerializedName;

public class TitledItem {

	@SerializedName("id")
	private String	id;

	@SerializedName("title")
	private String	title;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public boolean equals(Object another) {
		// Compares the other item's id with this one, so two items with id 7 but different titles
		// are equal. hashCode below stays consistent with this by hashing the same id, giving 0
		// when the id is null.
		return another != null && another instanceof TitledItem && ((TitledItem) another).getId().equals(id);
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}

	@Override
	public String toString() {
		return getTitle();
	}
}
