/*
 * Carries a ResultStatus action and an EventType mode that the constructor sets once; no method
 * changes them afterwards.
 */
package ir.lanveto.kowsarnet.content;

import ir.lanveto.kowsarnet.service.domain.BaseResponse.ResultStatus;

public class ActionModeHolder {

    private EventType mode;
    private ResultStatus action;

    public ActionModeHolder(ResultStatus action, EventType mode) {
        this.action = action;
        this.mode = mode;
    }

    public EventType getMode() {
        return mode;
    }

    public ResultStatus getAction() {
        return action;
    }
}
