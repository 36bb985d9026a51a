/*
 * Wraps a JSON unread_count object and a message list, and extracts an entity id from the former.
 */
package ir.lanveto.kowsarnet.service.domain;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EntityRef {

    @SerializedName("unread_count")
    private JsonObject unreadCount;
    @SerializedName("message")
    private List<String> message;

    /**
     * Returns the first value of the inner "hash" object, or else of "guid", as an int;
     * {"hash":{"x":7}} gives 7. If neither key exists it returns 0, and an empty inner object
     * throws NoSuchElementException.
     */
    public int getEntityId() {
        if (unreadCount.has("hash")) {
            return unreadCount.getAsJsonObject("hash").entrySet().iterator().next().getValue().getAsInt();
        } else if (unreadCount.has("guid")) {
            return unreadCount.getAsJsonObject("guid").entrySet().iterator().next().getValue().getAsInt();
        }

        return 0;
    }
}
