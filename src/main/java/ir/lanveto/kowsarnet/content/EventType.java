package ir.lanveto.kowsarnet.content;

/**
 * What happened to the item an event carries. Subscribers switch on it.
 */
public enum EventType {
    ADD,
    EDIT,
    REMOVE
}
