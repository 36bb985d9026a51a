/*
 * Gson model for search totals by type: the "user", "object:thewire" and "group" keys each hold an
 * object with a count and an entities list, parsed into a matching nested class.
 */
package ir.lanveto.kowsarnet.service.domain;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SearchCounts {
    @SerializedName("user")
    private UserResult person;
    /**
     * The key contains a colon, so it can only be mapped through SerializedName rather than
     * through a field name.
     */
    @SerializedName("object:thewire")
    private PostResult post;
    @SerializedName("group")
    private GroupResult group;

    public UserResult getPerson() {
        return person;
    }

    public GroupResult getGroup() {
        return group;
    }

    /**
     * The nested result classes share one JSON shape and differ only in the element type of
     * entities.
     */
    public static class UserResult {
        @SerializedName("count")
        private long count;
        @SerializedName("entities")
        private List<User> person;

        public long getCount() {
            return count;
        }

        public List<User> getPerson() {
            return person;
        }
    }

    public static class GroupResult {
        @SerializedName("count")
        private long count;
        @SerializedName("entities")
        private List<Group3> group;

        public long getCount() {
            return count;
        }

        public List<Group3> getGroup() {
            return group;
        }
    }

    public static class PostResult {
        @SerializedName("count")
        private long count;
        @SerializedName("entities")
        private List<Post> post;
    }
}
