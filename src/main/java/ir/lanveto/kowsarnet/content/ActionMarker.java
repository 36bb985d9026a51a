/*
 * Holds one EventType action set once in the constructor and exposed only through its getter.
 */
package ir.lanveto.kowsarnet.content;

public class ActionMarker {

    private EventType action;

    public ActionMarker(EventType action) {
        this.action = action;
    }

    public EventType getAction() {
        return action;
    }
}
