/*
 * Holds a single EventType action given at construction and exposed through getAction.
 */
package ir.lanveto.kowsarnet.content;

public class ActionRecord {

    private EventType action;

    public ActionRecord(boolean notified, EventType action) {
        this.action = action;
    }

    public EventType getAction() {
        return action;
    }
}
