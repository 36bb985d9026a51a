/*
 * Pairs a Group3 target with an EventType mode. Both are set once by the constructor and read
 * through getters.
 */
package ir.lanveto.kowsarnet.content;

import ir.lanveto.kowsarnet.service.domain.Group3;

public class ModeTargetPair {

    private Group3 target;
    private EventType mode;

    public ModeTargetPair(Group3 target, EventType mode) {
        this.target = target;
        this.mode = mode;
    }

    public EventType getMode() {
        return mode;
    }

    public Group3 getTarget() {
        return target;
    }
}
