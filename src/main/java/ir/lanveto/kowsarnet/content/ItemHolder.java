/*
 * Pairs a UserProfile2 item with an EventType; both are set in the constructor and read back
 * unchanged through the two getters.
 */
package ir.lanveto.kowsarnet.content;

import ir.lanveto.kowsarnet.service.domain.UserProfile2;

public class ItemHolder {
    private EventType action;
    private UserProfile2 item;

    public ItemHolder(UserProfile2 item, EventType action) {
        this.item = item;
        this.action = action;
    }

    public EventType getAction() {
        return action;
    }

    public UserProfile2 getItem() {
        return item;
    }
}
