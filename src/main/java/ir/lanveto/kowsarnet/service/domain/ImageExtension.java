/*
 * Dotted file extensions compared against Image.getExtension; toString yields the dotted string.
 */
package ir.lanveto.kowsarnet.service.domain;

import com.google.gson.annotations.SerializedName;

public enum ImageExtension {

    @SerializedName(".png")
    PNG(".png"),

    @SerializedName(".jpg")
    JPG(".jpg"),

    @SerializedName(".gif")
    GIF(".gif");

    private final String value;

    ImageExtension(String value) {
        this.value = value;
    }

    /**
     * GIF gives ".gif", which is the exact string Image.getImageUrl matches.
     */
    @Override
    public String toString() {
        return value;
    }

}
