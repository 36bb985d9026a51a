/*
 * Carries the Group3 an action applies to, along with its EventType and two flags; nothing is
 * changed after construction, and every value is read through a getter.
 */
package ir.lanveto.kowsarnet.content;

import ir.lanveto.kowsarnet.service.domain.Group3;

/**
 * Event payload for a Group3 action with notified and silent flags, both false unless given.
 */
public class ActionOptionsHolder {

    private Group3 target;
    private EventType action;

    private boolean notified, silent;

    /**
     * Chains to the three-argument constructor with notified false, so silent keeps the boolean
     * field default.
     */
    public ActionOptionsHolder(Group3 target, EventType action) {
        this(target, action, false);
    }

    public EventType getAction() {
        return action;
    }

    public Group3 getTarget() {
        return target;
    }

    public boolean isSilent() {
        return silent;
    }

    public boolean isNotified() {
        return notified;
    }

    /**
     * Sets notified but leaves silent at its field default of false.
     */
    public ActionOptionsHolder(Group3 target, EventType action, boolean notified) {
        this.target = target;
        this.action = action;
        this.notified = notified;
    }

    /**
     * Only this constructor sets silent; it assigns every field directly instead of chaining.
     */
    public ActionOptionsHolder(Group3 target, EventType action, boolean notified, boolean silent) {
        this.target = target;
        this.action = action;
        this.notified = notified;
        this.silent = silent;
    }
}
