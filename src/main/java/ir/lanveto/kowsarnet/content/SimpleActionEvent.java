/*
 * Event exposing only an EventType action, set once by the constructor.
 */
package ir.lanveto.kowsarnet.content;

public class SimpleActionEvent {
    private EventType action;

    public EventType getAction() {
        return action;
    }

    public SimpleActionEvent(int itemId, EventType action) {
        this.action = action;
    }


}
