/*
 * Post subtype whose attachments wrap a list of Image objects plus a server-side count.
 */
package ir.lanveto.kowsarnet.service.domain;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ImageContent
        extends Post {

    @SerializedName("attachments")
    private ImageAttachments attachments;

    /**
     * Reads the nested list directly. getImagesCount returns the JSON "count" instead of the list
     * size, and it gives 0 when the attachments object is absent.
     */
    public List<Image> getImages() {
        return attachments.attachments;
    }

    public int getImagesCount() {
        return attachments != null ? attachments.attachmentsCount : 0;
    }

    private class ImageAttachments {

        @SerializedName("attaches")
        private List<Image> attachments;

        @SerializedName("count")
        private int attachmentsCount;

    }
}
