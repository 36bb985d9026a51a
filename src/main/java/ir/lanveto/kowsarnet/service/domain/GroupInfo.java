/*
 * A group summary parsed from JSON, with avatar urls, a count, the categories inside the group, a
 * group id and an int id. The inner GroupCategory holds each category's id, title and post count.
 * equals and hashCode both rest only on the int id, so hash-based collections treat groups with
 * equal ids as one, whatever their titles or categories.
 */
package ir.lanveto.kowsarnet.service.domain;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GroupInfo {

    @SerializedName("avatar_url")
    private GroupAvatarUrls avatarUrl;
    @SerializedName("count")
    private long count;
    @SerializedName("categories")
    private List<GroupCategory> groupCategories;
    @SerializedName("group_id")
    private long groupId;
    @SerializedName("id")
    private int id;
    @SerializedName("title")
    private String title;

    /**
     * Size selection is left to GroupAvatarUrls. If avatar_url was absent, avatarUrl is null and
     * this throws NullPointerException.
     */
    public String getAvatarUrl(ImageSize size) {
        return avatarUrl.getUrlForSize(size);
    }

    public long getCount() {
        return count;
    }

    public List<GroupCategory> getGroupCategories() {
        return groupCategories;
    }

    public long getGroupId() {
        return groupId;
    }

    public int getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GroupInfo && ((GroupInfo) o).getId() == getId();
    }

    @Override
    public int hashCode() {
        // Returns the id itself, which stays consistent with equals.
        return getId();
    }

    public String getTitle() {
        return title;
    }

    public void setGroupCategories(List<GroupCategory> groupCategories) {
        this.groupCategories = groupCategories;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * This is a non-static inner class, so each instance holds a reference to an enclosing
     * GroupInfo. Calling the constructor therefore needs an outer instance, as in info.new
     * GroupCategory(id, title).
     */
    public class GroupCategory {
        @SerializedName(value = "id")
        private String id;
        @SerializedName(value = "post_count")
        private long postCount;
        @SerializedName(value = "title")
        private String title;

        public GroupCategory(String id, String title) {
            setId(id);
            setTitle(title);
        }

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
        public String toString() {
            // Returns only the title, which may be null.
            return getTitle();
        }
    }

}
