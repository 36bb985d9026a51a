/*
 * Event payload tying a Post to a User with an EventType, all fixed in the constructor; nothing
 * checks them, so either object may be null.
 */
package ir.lanveto.kowsarnet.content;

import ir.lanveto.kowsarnet.service.domain.Post;
import ir.lanveto.kowsarnet.service.domain.User;

public class SelectionHolder {

    private Post post;
    private User target;
    private EventType action;

    public SelectionHolder(Post post, User target, EventType action) {
        this.post = post;
        this.target = target;
        this.action = action;
    }

    public EventType getAction() {
        return action;
    }

    public User getTarget() {
        return target;
    }

    public Post getPost() {
        return post;
    }
}
