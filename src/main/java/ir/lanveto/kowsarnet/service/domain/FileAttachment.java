/*
 * Gson model of one attached file: where to fetch it, its names, icon, MIME type, size, download
 * count, creation time and owner.
 */
package ir.lanveto.kowsarnet.service.domain;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class FileAttachment {

	@SerializedName("url")
	private String	url;
	@SerializedName("title")
	private String	title;
	@SerializedName("name")
	private String	name;
	@SerializedName("download_count")
	private int		downloadCount;
	@SerializedName("id")
	private int		id;
	@SerializedName("icon")
	private String	icon;
	@SerializedName("mime_type")
	private String	mimeType;
	/**
	 * The size as a ready-made display string; sizeInBytes below holds the exact numeric size.
	 */
	@SerializedName("size")
	private String	size;
	/**
	 * Held as a long, so sizes beyond the int range of about 2 GiB still fit.
	 */
	@SerializedName("size_bytes")
	private long	sizeInBytes;
	/**
	 * Gson converts the time_created value into a Date using its configured date handling.
	 */
	@SerializedName("time_created")
	private Date	timeCreated;
	@SerializedName("type")
	private String	type;
	@SerializedName("owner")
	private User	owner;

	public int getDownloadCount() {
		return downloadCount;
	}

	public String getIcon() {
		return icon;
	}

	public int getId() {
		return id;
	}

	public String getMimeType() {
		return mimeType;
	}

	public String getName() {
		return name;
	}

	public String getSize() {
		return size;
	}

	public long getSizeInBytes() {
		return sizeInBytes;
	}

	public String getTitle() {
		return title;
	}

	public String getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}

}
