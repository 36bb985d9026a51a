/*
 * A Post variant whose attachments arrive as a nested object with an "attaches" list of FileInfo
 * and a "count". The getters flatten that object, returning null and 0 when it is missing.
 */
package ir.lanveto.kowsarnet.service.domain;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MediaPost extends Post {
    @SerializedName("attachments")
    private MediaAttachments attachments;

    public List<FileInfo> getAttachments() {
        return attachments != null ? attachments.attachments : null;
    }

    public int getAttachmentsCount() {
        return attachments != null ? attachments.attachmentsCount : 0;
    }

    private class MediaAttachments {
        @SerializedName("attaches")
        private List<FileInfo> attachments;
        @SerializedName("count")
        private int attachmentsCount;
    }
}
