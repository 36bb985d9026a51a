/*
 * Immutable event that carries a Post with an EventType action and paging figures (count, offset,
 * limit, total). The constructor sets every value once, and getters read them back.
 */
package ir.lanveto.kowsarnet.content;

import ir.lanveto.kowsarnet.service.domain.Post;

public class ActionRequestEvent {
    private int offset;
    private int count;
    private int limit;
    private int total;
    private EventType action;
    private Post item;

    public EventType getAction() {
        return action;
    }

    public int getCount() {
        return count;
    }

    public int getOffset() {
        return offset;
    }

    public int getLimit() {
        return limit;
    }

    public Post getItem() {
        return item;
    }

    public int getTotal() {
        return total;
    }

    // the second argument is accepted but not stored
    public ActionRequestEvent(int count, int index, int offset, int limit, int total, Post post, EventType action) {
        this.count = count;
        this.offset = offset;
        this.limit = limit;
        this.total = total;
        this.action = action;
        // The post argument is what getItem returns.
        this.item = post;
    }
}
