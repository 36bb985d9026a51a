/*
 * Carries a changed post and the kind of change, both set only by the constructor.
 */
package ir.lanveto.kowsarnet.content;

import ir.lanveto.kowsarnet.service.domain.Post;

public class PostChangeEvent {
    private Post item;
    private EventType action;

    /**
     * Returns the kind of change, not the post.
     */
    public EventType getItem() {
        return action;
    }

    public Post getAction() {
        return item;
    }

    public PostChangeEvent(Post post, EventType action) {
        this.item = post;
        this.action = action;
    }
}
