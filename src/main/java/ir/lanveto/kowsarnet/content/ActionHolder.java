/*
 * Event payload that carries a single EventType action, fixed at construction and read back
 * through getAction.
 */
package ir.lanveto.kowsarnet.content;

public class ActionHolder {

    private EventType action;

    public ActionHolder(EventType action) {
        this.action = action;
    }

    public EventType getAction() {
        return action;
    }


}
