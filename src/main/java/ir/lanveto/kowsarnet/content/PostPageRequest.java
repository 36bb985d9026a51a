/*
 * Event payload describing a span of posts by start, end, count and index, together with one Post
 * and the EventType to apply. Every field is set only in the constructor and is afterwards read
 * through a getter.
 */
package ir.lanveto.kowsarnet.content;

import ir.lanveto.kowsarnet.service.domain.Post;

public class PostPageRequest {

    private int start;
    private int end;
    private int count;
    private int index;
    private Post post;

    private EventType action;

    public PostPageRequest(int start, int end, int count, int index, Post post, EventType action) {
        this.start = start;
        this.end = end;
        this.count = count;
        this.index = index;
        this.action = action;
        this.post = post;
    }

    public EventType getAction() {
        return action;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public int getCount() {
        return count;
    }

    public Post getPost() {
        return post;
    }

    public int getIndex() {
        return index;
    }
}
