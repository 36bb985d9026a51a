/*
 * Immutable holder for one EventType, fixed at construction.
 */
package ir.lanveto.kowsarnet.content;

public class ActionHolder3 {
	private EventType action;

	public ActionHolder3(EventType action) {
		super();
		this.action = action;
	}

	public EventType getAction() {
		return action;
	}
}
