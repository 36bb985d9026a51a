/*
 * Event wrapping a SyncEventType, either NEW_POST or SYNC_DONE, set at construction.
 */
package ir.lanveto.kowsarnet.content;

public class SyncEventHolder {

    private SyncEventType type;

    public SyncEventHolder(SyncEventType type) {
        this.type = type;
    }

    public SyncEventType getType() {
        return type;
    }

    public enum SyncEventType {
        NEW_POST, SYNC_DONE
    }
}
