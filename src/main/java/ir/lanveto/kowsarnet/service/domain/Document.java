/*
 * A Post whose attachments block carries the file and image lists together with a DocumentInfo
 * holding the document's metadata. Gson fills the nested DocumentAttachments and AttachmentLists
 * objects, and the outer getters reach down through them. They therefore rely on the attachments
 * and attaches objects being present in the parsed JSON. getAbstract is the one getter that
 * transforms its data rather than returning a stored value.
 */
package ir.lanveto.kowsarnet.service.domain;

import com.google.gson.annotations.SerializedName;

import ir.lanveto.kowsarnet.util.AppUtils;

import java.util.List;

public class Document extends Post {

	@SerializedName("attachments")
	private DocumentAttachments documentAttachments;

	/**
	 * The count as sent by the server, not derived from the sizes of the two lists.
	 */
	public int getAttachmentsCount() {
		return documentAttachments.attachmentsCount;
	}

	public List<FileAttachment> getFileAttachments() {
		return documentAttachments.attachments.fileAttachments;
	}

	public List<Image> getImageAttachments() {
		return documentAttachments.attachments.imageAttachments;
	}

	public DocumentInfo getInfo() {
		return documentAttachments.info;
	}

	class DocumentAttachments {

		@SerializedName("info")
		private DocumentInfo info;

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

	/**
	 * Metadata of the document itself, reached through getInfo. Gson fills every field, and the
	 * class offers only getters.
	 */
	public class DocumentInfo {

		@SerializedName("type_documentation_title")
		private String documentTypeTitle;

		@SerializedName("id")
		private int id;

		@SerializedName("is_systemic")
		private boolean isSystemic;

		@SerializedName("keywords")
		private String[] keyWords;

		@SerializedName("abstract")
		private String mAbstract;

		@SerializedName("other_owners")
		private String[] otherOwners;

		@SerializedName("owners")
		private List<User> owners;

		@SerializedName("schools")
		private String[] schools;

		@SerializedName("systemic_hint")
		private String systemicHint;

		@SerializedName("systemic_tooltip")
		private String systemicTooltip;

		@SerializedName("time_created")
		private String timeCreated;

		@SerializedName("title")
		private String title;

		@SerializedName("type_documentation_id")
		private String	typDocumentationId;
		@SerializedName("url")
		private String	url;
		@SerializedName("year")
		private String	year;

		public String getAbstract() {
			// Non-empty text is passed through AppUtils.convertNewlinesToBr. Null and the empty
			// string are returned as they are, so callers still need a null check.
			return mAbstract != null && !mAbstract.equals("") ? AppUtils.convertNewlinesToBr(mAbstract) : mAbstract;
		}

		public String getDocumentTypeTitle() {
			return documentTypeTitle;
		}

		public int getId() {
			return id;
		}

		public String[] getKeyWords() {
			return keyWords;
		}

		public String[] getOtherOwners() {
			return otherOwners;
		}

		public List<User> getOwners() {
			return owners;
		}

		public String[] getSchools() {
			return schools;
		}

		public String getSystemicHint() {
			return systemicHint;
		}

		public String getSystemicTooltip() {
			return systemicTooltip;
		}

		public String getTitle() {
			return title;
		}

		public String getTypeDocumentationId() {
			return typDocumentationId;
		}

		public String getYear() {
			return year;
		}

		public boolean isSystemic() {
			return isSystemic;
		}

	}
}
