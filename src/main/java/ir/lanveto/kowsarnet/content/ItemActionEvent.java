/*
 * Event carrying a GroupInfo item, the EventType action taken on it and an enabled flag, all fixed
 * by the constructor.
 */
package ir.lanveto.kowsarnet.content;

import ir.lanveto.kowsarnet.service.domain.GroupInfo;

public class ItemActionEvent {
    private boolean enabled;
    private GroupInfo item;
    private EventType action;

    public EventType getAction() {
        return action;
    }

    public GroupInfo getItem() {
        return item;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public ItemActionEvent(boolean enabled, GroupInfo item, EventType action) {
        this.action = action;
        this.item = item;
        this.enabled = enabled;
    }
}
