/*
 * Bundles a User with a piece of text and an EventType mode. The constructor sets all three and
 * nothing changes them afterwards.
 */
package ir.lanveto.kowsarnet.content;

import ir.lanveto.kowsarnet.service.domain.User;

public class ItemTextHolder {

    private User item;
    private String text;
    private EventType mode;

    public ItemTextHolder(User item, String text, EventType mode) {
        this.item = item;
        this.mode = mode;
        this.text = text;
    }

    public EventType getMode() {
        return mode;
    }

    public String getText() {
        return text;
    }

    public User getItem() {
        return item;
    }
}
