/*
 * Holds three lists of ChatGroup read from JSON under the keys default, group and collection. Each
 * list is exposed through its own getter.
 */
package ir.lanveto.kowsarnet.service.domain;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CircleLists {

    @SerializedName("default")
    private List<ChatGroup> itemDefault;
    @SerializedName("group")
    private List<ChatGroup> group;
    /**
     * The JSON key collection fills this field, so its data comes back through getCircle, not
     * through a getter named after the key.
     */
    @SerializedName("collection")
    private List<ChatGroup> circle;

    public List<ChatGroup> getCircle() {
        return circle;
    }

    public List<ChatGroup> getGroup() {
        return group;
    }

    public List<ChatGroup> getItemDefault() {
        return itemDefault;
    }
}
