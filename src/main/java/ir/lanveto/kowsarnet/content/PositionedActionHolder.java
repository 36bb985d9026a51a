/*
 * Pairs an int position with an EventType; the position is stored as given, with no range check,
 * and read back through getPosition.
 */
package ir.lanveto.kowsarnet.content;

public class PositionedActionHolder {
    private EventType action;
    private int position;

    public PositionedActionHolder(int position, EventType action) {
        this.position = position;
        this.action = action;
    }

    public EventType getAction() {
        return action;
    }

    public int getPosition() {
        return position;
    }

}
