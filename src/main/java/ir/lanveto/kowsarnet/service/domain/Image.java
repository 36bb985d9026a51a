/*
 * Image metadata from JSON plus a set of per-size urls. getExtension derives a dotted extension
 * from the mime type. getImageUrl uses that extension to choose between the Large and Master
 * links. Most other getters return parsed fields unchanged.
 */
package ir.lanveto.kowsarnet.service.domain;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class Image {

    @SerializedName("id")
    private int id;

    @SerializedName("title")
    private String title;

    @SerializedName("mime_type")
    private String mimeType;

    @SerializedName("name")
    private String name;

    @SerializedName("type")
    private String type;

    @SerializedName("width")
    private int width;

    @SerializedName("height")
    private int height;

    @SerializedName("size_bytes")
    private long sizeInBytes;

    @SerializedName("time_created")
    private Date timeCreated;

    @SerializedName("animated")
    private boolean animated;

    @SerializedName("owner")
    private User owner;

    /**
     * Per-size links, looked up by ImageSize through getUrlForSize.
     */
    @SerializedName("url")
    private GroupAvatarUrls url;

    public int getHeight() {
        return height;
    }

    public int getId() {
        return id;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getName() {
        return name;
    }

    public long getSizeInBytes() {
        return sizeInBytes;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Replaces the "image/" prefix with a dot, so "image/png" gives ".png" and "image/jpeg" gives
     * ".jpeg". A type without that prefix comes back unchanged, and a null mimeType throws
     * NullPointerException.
     */
    public String getExtension() {
        return mimeType.replace("image/", ".");
    }


    /**
     * A ".gif" extension goes straight to Master. Any other type prefers Large and falls back to
     * Master when Large is null or empty. So "image/jpeg" with no large link returns the master
     * link, and a null url object throws NullPointerException.
     */
    public String getImageUrl () {
        if (getExtension().equals(ImageExtension.GIF.toString())) {
            return url.getUrlForSize(ImageSize.Master);
        }else{
            if ((url.getUrlForSize(ImageSize.Large)) != null && !(url.getUrlForSize(ImageSize.Large)).isEmpty()) {
                return url.getUrlForSize(ImageSize.Large);
            }else{
                return url.getUrlForSize(ImageSize.Master);
            }
        }

    }

    /**
     * Direct lookup with no fallback, so a size the server did not send gives whatever
     * getUrlForSize returns for it.
     */
    public String getUrl(ImageSize imageSize) { return url.getUrlForSize(imageSize);}

    public int getWidth() {
        return width;
    }

    public boolean isAnimated() {
        return animated;
    }
}
