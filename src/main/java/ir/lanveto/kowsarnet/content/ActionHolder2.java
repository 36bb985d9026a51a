/*
 * Carries one EventType, set once in the constructor and read back only through getAction.
 */
package ir.lanveto.kowsarnet.content;

public class ActionHolder2 {
    private EventType action;

    public ActionHolder2(EventType action) {
        this.action = action;
    }

    public EventType getAction() {
        return action;
    }
}
