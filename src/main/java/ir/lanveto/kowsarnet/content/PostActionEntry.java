/*
 * Immutable pairing of a Post with an EventType, which PostActionTask posts on the EventBus after
 * a successful edit.
 */
package ir.lanveto.kowsarnet.content;

import ir.lanveto.kowsarnet.service.domain.Post;

public class PostActionEntry {
	private Post post;
	private EventType action;
	public PostActionEntry(Post post, EventType action) {
		super();
		this.post = post;
		this.action = action;
	}
	public EventType getAction() {
		return action;
	}
	public Post getPost() {
		return post;
	}
}
