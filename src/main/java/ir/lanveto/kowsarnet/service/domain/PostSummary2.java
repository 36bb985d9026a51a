/*
 * Compact post summary from JSON: id, title, cover link, owner, and visit, like and comment
 * counts.
 */
package ir.lanveto.kowsarnet.service.domain;

import com.google.gson.annotations.SerializedName;

public class PostSummary2 {

    @SerializedName("post_guid")
    private int postId;

    @SerializedName("visit_count")
    private int visitCount;

    @SerializedName("likes_count")
    private int likeCount;

    @SerializedName("comments_count")
    private int commentCount;

    /**
     * The "cover" key is exposed as getThumbnailLink.
     */
    @SerializedName("cover")
    private String thumbnailLink;

    @SerializedName("title")
    private String title;

    @SerializedName("owner")
    private User owner;

    /**
     * The count fields stay 0 when the JSON omits them.
     */
    public int getCommentsCount() {
        return commentCount;
    }

    public int getLikesCount() {
        return likeCount;
    }

    public User getOwner() {
        return owner;
    }

    public int getPostId() {
        return postId;
    }

    public String getThumbnailLink() {
        return thumbnailLink;
    }

    public String getTitle() {
        return title;
    }

    public int getVisitCount() {
        return visitCount;
    }

}
