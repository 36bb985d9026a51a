/*
 * Lists actions on a message: reply, mark read, mark unread and delete. Each constant ties a wire
 * value to a menu item id. Every constant sends its request through the same saveSettings call on
 * the KowsarnetServiceApi singleton, passing itself to choose what the server does. After success,
 * onActionDoneSuccessfully updates the Message and posts an ItemRequest on EventBus so lists can
 * edit or remove it. It then returns the localized message to show.
 */
package ir.lanveto.kowsarnet.service.domain;

import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;

import com.google.gson.annotations.SerializedName;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.app.KowsarnetApplication;
import ir.lanveto.kowsarnet.content.EventType;
import ir.lanveto.kowsarnet.content.ItemRequest;

import app.api.KowsarnetServiceApi;

import com.koushikdutta.async.future.FutureCallback;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.concurrent.ExecutionException;

public enum MessageAction {
    @SerializedName("reply")
    Reply("reply", R.id.action_reply),
    @SerializedName("markread")
    MarkRead("markread", R.id.action_mark_read),
    @SerializedName("markunread")
    MarkUnread("markunread", R.id.action_mark_unread),
    @SerializedName("delete")
    Delete("delete", R.id.action_delete);

    private final String value;
    private int id;

    private MessageAction(String value, int id) {
        this.value = value;
        this.id = id;
    }

    /**
     * Linear scan; null when no constant has this menu id.
     */
    public static MessageAction fromId(int id) {
        for (MessageAction m :
                values()) {
            if (m.getId() == id)
                return m;
        }
        return null;
    }

    /**
     * Blocking request. Every constant, Reply included, goes through saveSettings, with this
     * constant and the notify flag as arguments.
     */
    public BaseResponse<EntityRef> doAction(Message message, boolean notify) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return KowsarnetServiceApi.getInstance().saveSettings(message, this, notify);
    }

    /**
     * Non-blocking form of doAction; the result or error arrives in resultCallback.
     */
    public void doActionAsync(Message message, boolean notify, FutureCallback<BaseResponse<EntityRef>> resultCallback) {
        KowsarnetServiceApi.getInstance().saveSettingsAsync(message, this, notify, resultCallback);
    }

    /**
     * Localized menu label for each constant. Every constant is covered, so the null at the end is
     * not reached.
     */
    public String getDisplayName(Message message) {
        switch (this) {
            case Reply:
                return KowsarnetApplication.getAppContext().getString(R.string.reply_message);
            case Delete:
                return KowsarnetApplication.getAppContext().getString(R.string.delete_message);
            case MarkRead:
                return KowsarnetApplication.getAppContext().getString(R.string.mark_read);
            case MarkUnread:
                return KowsarnetApplication.getAppContext().getString(R.string.mark_unread);
        }
        return null;
    }

    public int getId() {
        return id;
    }

    /**
     * Reply has no progress text and returns null, as the final fallback does.
     */
    public String getProgressMessage() {
        switch (this) {
            case Reply:
                return null;
            case Delete:
                return KowsarnetApplication.getAppContext().getString(R.string.deleting_message);
            case MarkRead:
                return KowsarnetApplication.getAppContext().getString(R.string.marking_read);
            case MarkUnread:
                return KowsarnetApplication.getAppContext().getString(R.string.marking_unread);
        }
        return null;
    }

    /**
     * Same as the four-argument form with force set to false.
     */
    public String onActionDoneSuccessfully(Message message, BaseResponse<EntityRef> result, boolean notify) {
        return onActionDoneSuccessfully(message, result, notify, false);
    }

    /**
     * Runs only after a successful request. Reply does nothing and returns null. For Delete, Mark
     * Read and Mark Unread, notify and force are copied into the ItemRequest for the listeners.
     */
    public String onActionDoneSuccessfully(Message message, BaseResponse<EntityRef> result, boolean notify, boolean force) {
        switch (this) {
            case Reply:
                return null;
            case Delete:
                // Delete does not touch the message; it only asks listeners to remove it.
                EventBus.getDefault().post(new ItemRequest(message, EventType.REMOVE, notify, force));
                return KowsarnetApplication.getAppContext().getString(R.string.deleted_message);
            case MarkUnread:
                message.setRead(false);
                // The unread count is taken from the response's entity id. So for MarkRead and
                // MarkUnread, result and its result must be non-null, or this line throws.
                message.setUnreadCount(result.getResult().getEntityId());
                EventBus.getDefault().post(new ItemRequest(message, EventType.EDIT, notify, force));
                return KowsarnetApplication.getAppContext().getString(R.string.marked_unread);
            case MarkRead:
                message.setRead(true);
                message.setUnreadCount(result.getResult().getEntityId());
                EventBus.getDefault().post(new ItemRequest(message, EventType.EDIT, notify, force));
                return KowsarnetApplication.getAppContext().getString(R.string.marked_read);
        }
        return null;
    }

    /**
     * Returns the wire value, such as "markread".
     */
    @Override
    public String toString() {
        return this.value;
    }
}
