/*
 * Link preview data from JSON. It holds the url, an images key, a success flag, a description from
 * the describe key, a title and a favicon URL. Each field has a getter.
 */
package ir.lanveto.kowsarnet.service.domain;

import com.google.gson.annotations.SerializedName;

public class LinkPreview {

    @SerializedName("url")
    private String url;
    @SerializedName("images_key")
    private String imagesKey;
    @SerializedName("success")
    private boolean success;
    @SerializedName("describe")
    private String description;
    @SerializedName("title")
    private String title;
    /**
     * Read from the JSON key favicon and returned by getFavoriteIconUrl.
     */
    @SerializedName("favicon")
    private String favoriteIconURL;

    public LinkPreview() {
    }

    public String getDescription() {
        return description;
    }

    public String getFavoriteIconUrl() {
        return favoriteIconURL;
    }

    public String getImagesKey() {
        return imagesKey;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public boolean isSuccess() {
        return success;
    }
}
