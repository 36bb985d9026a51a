/*
 * A message item parsed from JSON, with sender, recipients, attachments, a read flag and an unread
 * count. It also has a selected flag that is not mapped to any key. getActions builds the actions
 * offered for the message, and that list depends on whether it is shown from the inbox. Both
 * equals and hashCode rest only on the numeric id.
 */
package ir.lanveto.kowsarnet.service.domain;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Message {
    @SerializedName("attach_count")
    private int attachCount;
    @SerializedName("attachments")
    private List<MessageAttachment> attachments;
    @SerializedName("description")
    private String description;
    @SerializedName("id")
    private long id;
    @SerializedName("read")
    private boolean isRead;
    @SerializedName("msg_hash")
    private String messageHash;
    @SerializedName("type")
    private FeedType messageType;
    @SerializedName("recipients")
    private List<User> recipients;
    @SerializedName("sender")
    private User sender;
    @SerializedName("time_created")
    private Date timeCreated;
    @SerializedName("title")
    private String title;
    @SerializedName("unread_count")
    private int unreadCount;
    private boolean selected = false;

    public int getAttachCount() {
        return attachCount;
    }

    public List<MessageAttachment> getAttachments() {
        return attachments;
    }

    public String getDescription() {
        return description;
    }

    public long getId() {
        return id;
    }

    public String getMessageHash() {
        return messageHash;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Message && ((Message) o).getId() == getId();
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int. For example, id 4294967297 (2^32+1) gives (2^32+1) ^ 1
        // = 2^32, which casts to 0.
        return (int) (id ^ (id >>> 32));
    }

    public FeedType getMessageType() {
        return messageType;
    }

    /**
     * Delete always comes first, and a new list is built on each call. From the inbox, an
     * unreadCount of 3 adds MarkRead and 0 adds MarkUnread. Otherwise Reply is added, followed by
     * MarkUnread when the read flag is true or MarkRead when it is false.
     */
    public List<MessageAction> getActions(boolean fromInbox) {
        List<MessageAction> actions = new ArrayList<>();
        actions.add(MessageAction.Delete);
        if (fromInbox) {
            if (unreadCount > 0) {
                actions.add(MessageAction.MarkRead);
            } else {
                actions.add(MessageAction.MarkUnread);
            }
        } else {
            actions.add(MessageAction.Reply);
            if (isRead) {
                actions.add(MessageAction.MarkUnread);
            } else {
                actions.add(MessageAction.MarkRead);
            }
        }
        return actions;
    }

    public List<User> getRecipients() {
        return recipients;
    }

    public User getSender() {
        return sender;
    }

    public Date getTimeCreated() {
        return timeCreated;
    }

    public String getTitle() {
        return title;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Changing the id changes both equality and the hash. Do not change it while the message is
     * held in a hash-based set or map.
     */
    public void setId(long id) {
        this.id = id;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public void setRead(boolean read) {
        isRead = read;
    }

    /**
     * A non-static inner class describing one attachment: its id, MIME type, size in bytes, title,
     * type string and url.
     */
    public class MessageAttachment {
        @SerializedName("id")
        private int id;
        @SerializedName("mime_type")
        private String mimeType;
        @SerializedName("size_bytes")
        private long sizeInBytes;
        @SerializedName("title")
        private String title;
        @SerializedName("type")
        private String type;
        @SerializedName("url")
        private String url;

        public int getId() {
            return id;
        }

        public String getMimeType() {
            return mimeType;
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
}
