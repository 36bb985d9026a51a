/*
 * Holds a Message together with an EventType mode and two flags, notify and force. The constructor
 * fixes all four values, and only getters expose them.
 */
package ir.lanveto.kowsarnet.content;

import ir.lanveto.kowsarnet.service.domain.Message;

public class ItemRequest {

    private Message item;
    private EventType mode;
    private boolean notify;
    /**
     * The false default is always replaced by the constructor argument.
     */
    private boolean force = false;

    public ItemRequest(Message item, EventType mode, boolean notify, boolean force) {
        this.item = item;
        this.mode = mode;
        this.notify = notify;
        this.force = force;
    }

    public EventType getMode() {
        return mode;
    }

    public Message getItem() {
        return item;
    }

    public boolean isForce() {
        return force;
    }

    public boolean isNotify() {
        return notify;
    }
}
