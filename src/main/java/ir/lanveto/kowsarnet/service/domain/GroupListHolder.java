/*
 * A Post whose attachments are a list of GroupInfo2 entries with a count.
 */
package ir.lanveto.kowsarnet.service.domain;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GroupListHolder extends Post {

	@SerializedName("attachments")
	private GroupAttachments attachments;

	public List<GroupInfo2> getAttachments() {
		return attachments.attachments;
	}

	/**
	 * Returns 0 when the post carried no attachments block.
	 */
	public int getAttachmentsCount() {
		return attachments != null ? attachments.attachmentsCount : 0;
	}

	private class GroupAttachments {

		@SerializedName("count")
		private int attachmentsCount;

		@SerializedName("attaches")
		private List<GroupInfo2> attachments;

	}
}
