/*
 * Status event that exposes just an EventType action, fixed at construction.
 */
package ir.lanveto.kowsarnet.content;

public class StatusEvent {
    private EventType action;

    public EventType getAction() {
        return action;
    }


    public StatusEvent(String message, EventType action) {
        this.action = action;
    }
}
