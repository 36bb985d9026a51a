/*
 * A Post variant whose attachments arrive as a nested object with an "attaches" list of
 * LinkPreview2 and a "count". The getters flatten that object, returning null and 0 when it is
 * missing.
 */
package ir.lanveto.kowsarnet.service.domain;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SharedPost extends Post {
    @SerializedName("attachments")
    private SharedAttachments attachments;

    public List<LinkPreview2> getAttachments() {
        return attachments != null ? attachments.attachments : null;
    }

    public int getAttachmentsCount() {
        return attachments != null ? attachments.attachmentsCount : 0;
    }

    private class SharedAttachments {
        @SerializedName("attaches")
        private List<LinkPreview2> attachments;
        @SerializedName("count")
        private int attachmentsCount;
    }
}
