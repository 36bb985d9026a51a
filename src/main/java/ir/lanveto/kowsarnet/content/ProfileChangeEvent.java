package ir.lanveto.kowsarnet.content;

/**
 * Posted when a profile has been bound again, so its tabs and filters can be chosen anew.
 */
public class ProfileChangeEvent {
    private EventType type;

    public ProfileChangeEvent(EventType type) {
        this.type = type;
    }

    public EventType getType() {
        return type;
    }
}
