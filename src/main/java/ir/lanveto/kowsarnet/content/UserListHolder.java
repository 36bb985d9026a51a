/*
 * Event payload carrying a list of StatusItem entries with the EventType action to apply to them,
 * both set once in the constructor.
 */
package ir.lanveto.kowsarnet.content;

import ir.lanveto.kowsarnet.service.domain.StatusItem;

import java.util.List;

public class UserListHolder {

    private List<StatusItem> users;
    private EventType action;

    public UserListHolder(List<StatusItem> users, EventType action) {
        this.users = users;
        this.action = action;
    }

    public EventType getAction() {
        return action;
    }

    public List<StatusItem> getUsers() {
        return users;
    }
}
