/*
 * Gson-mapped link preview holding description, title, link, image sizes and two size-keyed URL
 * sets, one for the favicon and one for the image. The URL getters ask the GroupAvatarUrls object
 * for a given ImageSize, the no-argument forms use ImageSize.Master, and all of them return null
 * when that object was absent from the JSON.
 */
package ir.lanveto.kowsarnet.service.domain;

import com.google.gson.annotations.SerializedName;

public class LinkPreview2 {

    @SerializedName("description")
    private String description;

    /**
     * Numeric identifiers default to 0 when the JSON omits them, since Gson leaves primitive
     * fields unset.
     */
    @SerializedName("favicon_guid")
    private int favoriteIconGUID;

    @SerializedName("favicon_url")
    private GroupAvatarUrls faviconUrl;

    @SerializedName("guid")
    private int id;

    @SerializedName("image_guid")
    private int imageGUID;

    /**
     * Image dimensions as sent by the server, 0 when missing.
     */
    @SerializedName("image_height")
    private int imageHeight;

    @SerializedName("image_url")
    private GroupAvatarUrls imageUrl;

    @SerializedName("image_width")
    private int imageWidth;

    @SerializedName("link")
    private String link;

    @SerializedName("link_title")
    private String linkTitle;

    public String getDescription() {
        return description;
    }

    public String getFaviconUrl() {
        return getFaviconUrl(ImageSize.Master);
    }

    /**
     * Null-guarded lookup: a preview with no favicon_url yields null rather than throwing.
     */
    public String getFaviconUrl(ImageSize size) {
        if (this.faviconUrl != null)
            return this.faviconUrl.getUrlForSize(size);

        return null;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public String getImageUrl(ImageSize size) {
        if (this.imageUrl != null)
            return this.imageUrl.getUrlForSize(size);

        return null;
    }

    public String getImageUrl() {
        if (this.imageUrl != null)
            return this.imageUrl.getUrlForSize(ImageSize.Master);

        return null;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public String getLink() {
        return link;
    }

    public String getLinkTitle() {
        return linkTitle;
    }
}
