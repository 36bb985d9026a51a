/*
 * A Post whose attachments JSON nests a count and an attaches object holding separate file and
 * image lists. The list getters reach through both levels.
 */
package ir.lanveto.kowsarnet.service.domain;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AttachmentsHolder extends Post {

	@SerializedName("attachments")
	private Attachments attachments;

	public int getAttachmentsCount() {
		// Returns 0 when the attachments block was missing from the JSON, so callers can check the
		// count before reading the lists.
		return attachments != null ? attachments.attachmentsCount : 0;
	}

	public List<FileAttachment> getFileAttachments() {
		return attachments.attachments.fileAttachments;
	}

	public List<Image> getImageAttachments() {
		return attachments.attachments.imageAttachments;
	}

	private class Attachments {

		@SerializedName("count")
		private int attachmentsCount;

		@SerializedName("attaches")
		private AttachmentLists attachments;
	}

	class AttachmentLists {

		@SerializedName("file")
		private List<FileAttachment> fileAttachments;

		@SerializedName("image")
		private List<Image> imageAttachments;
	}

}
