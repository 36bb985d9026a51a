/*
 * Generic JSON wrapper for a titled list; only items is exposed.
 */
package ir.lanveto.kowsarnet.service.domain;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ItemList<T> {

    @SerializedName("items")
    private List<T> items;
    @SerializedName("title")
    private String title;

    public ItemList() {
    }

    public List<T> getItems() {
        return items;
    }
}
