package ir.lanveto.kowsarnet.content;

/**
 * Posted when a download or update could not write its file; ADD asks the open screen for the
 * storage permissions.
 */
public class ContentEvent {
    private EventType type;

    public ContentEvent(EventType type) {
        this.type = type;
    }

    public EventType getType() {
        return type;
    }
}
