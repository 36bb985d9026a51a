/*
 * Gson-mapped entry pairing an owner user with a raw action string; the string is turned into a
 * Reaction on every call, and the icon is derived from that.
 */
package ir.lanveto.kowsarnet.service.domain;

import com.google.gson.annotations.SerializedName;

public class ActionItem {

    @SerializedName("owner")
    private User owner;

    @SerializedName("action")
    private String action;

    public User getOwner() {
        return owner;
    }

    public Reaction getActionType() {
        return Reaction.fromName(action);
    }

    public int getIcon() {
        return Reaction.getIcon(getActionType());
    }
}
