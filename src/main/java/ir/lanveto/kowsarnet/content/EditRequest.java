/*
 * Holds a Reaction and an EventType mode. The constructor sets both once and getters only read
 * them. Null is accepted for either.
 */
package ir.lanveto.kowsarnet.content;

import ir.lanveto.kowsarnet.service.domain.Reaction;

public class EditRequest {

    private Reaction customer;
    private EventType mode;

    public EditRequest(Reaction customer, EventType mode) {

        super();
        this.customer = customer;
        this.mode = mode;
    }

    public EventType getMode() {

        return mode;
    }

    public Reaction getCustomer() {

        return customer;
    }
}
