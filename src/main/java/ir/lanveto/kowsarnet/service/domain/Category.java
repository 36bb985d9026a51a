/*
 * A category parsed from JSON, with its numeric id taken from the "guid" key.
 */
package ir.lanveto.kowsarnet.service.domain;

import com.google.gson.annotations.SerializedName;

public class Category {
    @SerializedName("category")
    private String category;
    @SerializedName("desc")
    private String description;
    @SerializedName("guid")
    private int id;

    public String getCategory() {
        return category;
    }

    public String getDescription() {
        return description;
    }

    public int getId() {
        return id;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    @Override
    public boolean equals(Object o) {
        // Equality uses only the id, so categories with different names but the same guid are
        // equal.
        return o instanceof Category && ((Category) o).getId() == this.getId();
    }

}
