/*
 * Wraps a single EventType mode that the constructor sets and getMode returns.
 */
package ir.lanveto.kowsarnet.content;

public class ModeHolder {

    private EventType mode;

    public ModeHolder(EventType mode) {
        this.mode = mode;
    }

    public EventType getMode() {
        return mode;
    }
}
