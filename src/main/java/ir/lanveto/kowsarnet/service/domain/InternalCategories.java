/*
 * Gson-mapped internal category block of a group; only the item list is exposed, while the
 * permission flags and text fields stay private.
 */
package ir.lanveto.kowsarnet.service.domain;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class InternalCategories 
{
	@SerializedName("can_delete")
	private boolean canDelete;
    
	@SerializedName("show_notice")
	private boolean showNotice;

	@SerializedName("delete_text")
	private String deleteText;

    @SerializedName("edit_text")
	private String editText;

    @SerializedName("can_edit")
	private boolean canEdit;

    @SerializedName("can_add")
	private boolean canAdd;

    @SerializedName("notice")
	private String notice;

    @SerializedName("add_category_text")
	private String addCategoryText;

    /**
     * The entries are Group objects, not Group3, and the getter returns this list as is, possibly
     * null.
     */
    @SerializedName("items")
	private List<Group> groupInternalCategories;

    public List<Group> getItems() {
		return groupInternalCategories;
	}
	
}
