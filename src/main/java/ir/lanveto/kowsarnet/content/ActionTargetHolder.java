/*
 * Pairs a Group with the EventType action applied to it; both are set once in the constructor and
 * exposed only through getters.
 */
package ir.lanveto.kowsarnet.content;

import ir.lanveto.kowsarnet.service.domain.Group;

public class ActionTargetHolder {

    private Group target;
    private EventType action;

    public ActionTargetHolder(Group target, EventType action) {
        this.target = target;
        this.action = action;
    }

    public EventType getAction() {
        return action;
    }

    public Group getTarget() {
        return target;
    }
}
