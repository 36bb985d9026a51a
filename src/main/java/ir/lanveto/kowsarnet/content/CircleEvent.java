package ir.lanveto.kowsarnet.content;

import ir.lanveto.kowsarnet.service.domain.User;

/**
 * Posted when a user's friendship or circles change. Both values are set once.
 */
public class CircleEvent {
    private User user;
    private EventType action;

    public CircleEvent(User user, EventType action) {
        this.user = user;
        this.action = action;
    }

    public EventType getAction() {
        return action;
    }

    public EventType getType() {
        return action;
    }

    public User getUser() {
        return user;
    }

    public User getItem() {
        return user;
    }
}
