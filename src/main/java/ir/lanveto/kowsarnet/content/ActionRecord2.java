/*
 * Immutable record of an EventType with a long timestamp and a float progress, set once by the
 * constructor and only read afterwards.
 */
package ir.lanveto.kowsarnet.content;

public class ActionRecord2 {
	private EventType action;
	private long timestamp;
	private float progress;
	/**
	 * The arguments come in the order timestamp, progress, action, which differs from the field
	 * order.
	 */
	public ActionRecord2(long timestamp, float progress, EventType action) {
		super();
		this.action = action;
		this.progress = progress;
		this.timestamp = timestamp;
	}
	public EventType getAction() {
		return action;
	}
	public long getTimestamp() {
		return timestamp;
	}
	public float getProgress() {
		return progress;
	}
}
