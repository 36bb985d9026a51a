package ir.lanveto.kowsarnet.content;

import ir.lanveto.kowsarnet.service.domain.User;

/**
 * Posted when a person is chosen (enabled) or dropped as a post recipient. All three are set once.
 */
public class PersonEvent {
    private boolean enabled;
    private User person;
    private EventType action;

    public PersonEvent(boolean enabled, User person, EventType action) {
        this.enabled = enabled;
        this.person = person;
        this.action = action;
    }

    public EventType getAction() {
        return action;
    }

    public EventType getType() {
        return action;
    }

    public User getPerson() {
        return person;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
