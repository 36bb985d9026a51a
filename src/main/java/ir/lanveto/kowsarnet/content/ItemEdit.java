/*
 * Carries a Post, a Comment named owner and an EventType mode together as one value. All three
 * come from the constructor, have no setters and may be null.
 */
package ir.lanveto.kowsarnet.content;

import ir.lanveto.kowsarnet.service.domain.Comment;
import ir.lanveto.kowsarnet.service.domain.Post;

public class ItemEdit {

    private Post item;
    private Comment owner;
    private EventType mode;

    public ItemEdit(Post item, Comment owner, EventType mode) {

        super();
        this.item = item;
        this.owner = owner;
        this.mode = mode;
    }

    public EventType getMode() {
        return mode;
    }

    public Comment getOwner() {
        return owner;
    }

    public Post getItem() {
        return item;
    }
}
