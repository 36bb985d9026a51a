/*
 * Immutable pairing of an EventType with a long timestamp, set once by the constructor and read
 * through getters.
 */
package ir.lanveto.kowsarnet.content;

public class TimedAction {
	private EventType action;
	private long timestamp;
	// progress is accepted but not stored
	public TimedAction(long timestamp, float progress, EventType action) {
		super();
		this.action = action;
		this.timestamp = timestamp;
	}
	public EventType getAction() {
		return action;
	}
	public long getTimestamp() {
		return timestamp;
	}
}
