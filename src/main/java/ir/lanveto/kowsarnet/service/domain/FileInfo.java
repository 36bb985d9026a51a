/*
 * Describes one uploaded file as parsed from JSON, with id, title, size, type, name, urls,
 * download count, queue flag, creation time and owner. Getters expose most of these fields
 * unchanged. The creation time and the owner have no getter here.
 */
package ir.lanveto.kowsarnet.service.domain;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class FileInfo {


    @SerializedName("id")
    private int id;


    @SerializedName("title")
    private String title;

    /**
     * Image dimensions are ints and stay 0 when the JSON omits them.
     */
    @SerializedName("image_width")
    private int imageWidth;

    @SerializedName("image_height")
    private int imageHeight;

    /**
     * Size as the server formats it for display; the numeric byte count is held separately in
     * sizeInBytes.
     */
    @SerializedName("size")
    private String size;

    /**
     * Held as a long so byte counts above Integer.MAX_VALUE (about 2 GB) do not overflow.
     */
    @SerializedName("size_bytes")
    private long sizeInBytes;

    /**
     * Exposed through getDownloadCount despite the snake_case field name.
     */
    @SerializedName("download_count")
    private int download_count;

    @SerializedName("type")
    private String type;

    @SerializedName("file_name")
    private String fileName;

    /**
     * The "image" key is an image link distinct from the file's own "url", and getImageUrl returns
     * it.
     */
    @SerializedName("image")
    private String imageURL;

    @SerializedName("url")
    private String url;

    @SerializedName("time_created")
    private Date timeCreated;

    /**
     * Queue state flag as sent by the server; it is false when the key is absent.
     */
    @SerializedName("in_queue")
    private boolean inQueue;

    @SerializedName("owner")
    private User owner;

    public int getDownloadCount() {
        return download_count;
    }

    public int getId() {
        return id;
    }

    public String getTitle() { return title;}

    public int getImageWidth() {
        return imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public String getSize() {
        return size;
    }

    public long getSizeInBytes() {
        return sizeInBytes;
    }

    public String getType() {
        return type;
    }

    public String getFileName() {
        return fileName;
    }

    public String getImageUrl() {
        return imageURL;
    }

    public String getUrl() {
        return url;
    }

    public boolean isInQueue() {
        return inQueue;
    }

}
