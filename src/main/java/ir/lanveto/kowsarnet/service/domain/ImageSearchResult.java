/*
 * Image search reply from JSON. It holds a success flag and a list of entries whose src values are
 * offered as plain URL strings.
 */
package ir.lanveto.kowsarnet.service.domain;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ImageSearchResult {

    @SerializedName("images")
    private List<ImageEntry> images;

    @SerializedName("success")
    private boolean success;

    private List<String> imageUrls = null;

    /**
     * Built on the first call and cached. Later calls return the same list, even if images changed
     * since. The first call needs images to be non-null, or the loop throws.
     */
    public List<String> getImageUrls() {
        if (imageUrls == null) {
            imageUrls = new ArrayList<>();
            for (ImageEntry i :
                    images) {
                imageUrls.add(i.imageURL);
            }
        }
        return imageUrls;
    }

    public boolean isSuccess() {
        return success;
    }

    private class ImageEntry {
        @SerializedName("src")
        private String imageURL;
    }
}
