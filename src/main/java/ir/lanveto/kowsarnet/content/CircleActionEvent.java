/*
 * Event that pairs a Group2 circle with the EventType action applied to it; both are fixed in the
 * constructor and only read afterwards.
 */
package ir.lanveto.kowsarnet.content;

import ir.lanveto.kowsarnet.service.domain.Group2;

public class CircleActionEvent {
    private EventType action;
    private Group2 circle;

    public EventType getAction() {
        return action;
    }

    public Group2 getCircle() {
        return circle;
    }

    public CircleActionEvent(Group2 circle, EventType action) {
        this.circle = circle;
        this.action = action;
    }

}
