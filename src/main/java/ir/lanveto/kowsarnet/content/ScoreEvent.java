/*
 * Event reporting a rating given to a Group3 item, with the EventType action and a long timestamp.
 * The constructor fixes every value, and getters read them back.
 */
package ir.lanveto.kowsarnet.content;

import ir.lanveto.kowsarnet.service.domain.Group3;

public class ScoreEvent {
    private Group3 item;
    private long timestamp;
    private float rating;
    private EventType action;

    public EventType getAction() {
        return action;
    }

    public Group3 getItem() {
        return item;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public float getRating() {
        return rating;
    }


    public ScoreEvent(Group3 item, long timestamp, float rating, EventType action) {
        this.action = action;
        this.rating = rating;
        this.timestamp = timestamp;
        this.item = item;
    }
}
