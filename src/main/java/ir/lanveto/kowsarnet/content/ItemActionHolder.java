/*
 * Bundles a Group3 target, a User source and an EventType, all fixed at construction and exposed
 * only through getters; none of them is checked for null.
 */
package ir.lanveto.kowsarnet.content;

import ir.lanveto.kowsarnet.service.domain.Group3;
import ir.lanveto.kowsarnet.service.domain.User;

public class ItemActionHolder {
    private EventType action;
    private Group3 target;
    private User source;

    public ItemActionHolder(Group3 target, User source, EventType action) {
        this.target = target;
        this.source = source;
        this.action = action;
    }

    public EventType getAction() {
        return action;
    }

    public Group3 getTarget() {
        return target;
    }

    public User getSource() {
        return source;
    }
}
