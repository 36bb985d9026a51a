/*
 * Describes an image from JSON: its id, an animated flag, its size in bytes, and two link strings,
 * image_link and link.
 */
package ir.lanveto.kowsarnet.service.domain;

import com.google.gson.annotations.SerializedName;

public class ImageInfo {
    @SerializedName("animated")
    private boolean animated;
    @SerializedName("id")
    private int id;
    @SerializedName("image_link")
    private String imageLink;
    @SerializedName("link")
    private String link;
    @SerializedName("size_bytes")
    private long sizeInBytes;

    public int getId() {
        return id;
    }

    public String getImageLink() {
        return imageLink;
    }

    public String getLink() {
        return link;
    }

    public long getSizeInBytes() {
        return sizeInBytes;
    }

    public boolean isAnimated() {
        return animated;
    }
}
