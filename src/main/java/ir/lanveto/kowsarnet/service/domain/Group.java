/*
 * A group entry with a string id, a title, a post count, a key and edit/delete flags. It can be
 * filled by Gson or built directly from an id and a title.
 */
package ir.lanveto.kowsarnet.service.domain;

import com.google.gson.annotations.SerializedName;

public class Group {

    @SerializedName("id")
    private String id;
    @SerializedName("title")
    private String title;
    @SerializedName("post_count")
    private long postCount;
    @SerializedName("key")
    private String key;
    @SerializedName("can_delete")
    private boolean canDelete;
    @SerializedName("can_edit")
    private boolean canEdit;

    /**
     * Gson uses this no-argument constructor, and every field stays at its default until filled.
     */
    public Group() {
    }

    public String getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public long getPostCount() {
        return postCount;
    }

    public String getTitle() {
        return title;
    }

    public boolean isCanEdit() {
        return canEdit;
    }

    @Override
    public boolean equals(Object o) {
        // Ids are compared ignoring case. A null id on the other group throws
        // NullPointerException, while a null id on this group gives false.
        return o instanceof Group && ((Group) o).getId().equalsIgnoreCase(getId());
    }

    public void setPostCount(long postCount) {
        this.postCount = postCount;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Only the id and title are set. The post count stays 0 and both flags stay false.
     */
    public Group(String id, String title) {
        this.id = id;
        this.title = title;
    }
}
