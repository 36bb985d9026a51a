/*
 * Carries an item id, a float progress and an EventType, all set once in the constructor; progress
 * is stored as given, with no range check.
 */
package ir.lanveto.kowsarnet.content;

public class ProgressHolder {
    private EventType action;
    private long id;
    private float progress;

    public ProgressHolder(long id, float progress, EventType action) {
        this.action = action;
        this.progress = progress;
        this.id = id;
    }

    public EventType getAction() {
        return action;
    }

    public long getId() {
        return id;
    }

    public float getProgress() {
        return progress;
    }
}
