/*
 * Holds a Post item, a Reaction2 source and an EventType, taken in that order by the constructor
 * and returned unchanged by the getters; nothing is validated.
 */
package ir.lanveto.kowsarnet.content;

import ir.lanveto.kowsarnet.service.domain.Post;
import ir.lanveto.kowsarnet.service.domain.Reaction2;

public class ItemSourceHolder {
    private EventType action;
    private Reaction2 source;
    private Post item;

    public ItemSourceHolder(Post item, Reaction2 source, EventType action) {
        this.item = item;
        this.source = source;
        this.action = action;
    }

    public EventType getAction() {
        return action;
    }

    public Reaction2 getSource() {
        return source;
    }

    public Post getItem() {
        return item;
    }

}
