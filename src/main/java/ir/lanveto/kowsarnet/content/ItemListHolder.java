/*
 * Event payload pairing a list of SearchQuery items with an EventType; PostActivityLoader posts it
 * with ADD to publish its tabs.
 */
package ir.lanveto.kowsarnet.content;

import ir.lanveto.kowsarnet.service.domain.SearchQuery;

import java.util.List;

public class ItemListHolder {

    private List<SearchQuery> items;
    private EventType action;

    public ItemListHolder(List<SearchQuery> items, EventType action) {
        this.items = items;
        this.action = action;
    }

    public EventType getAction() {
        return action;
    }

    public List<SearchQuery> getItems() {
        return items;
    }
}
