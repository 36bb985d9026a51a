/*
 * Membership roles in a group, each tied to the same wire string for Gson parsing and for
 * toString.
 */
package ir.lanveto.kowsarnet.service.domain;

import com.google.gson.annotations.SerializedName;

public enum GroupRole {

    @SerializedName("admin")
    Admin("admin"),

    @SerializedName("member")
    Member("member"),

    @SerializedName("group_supervisor")
    Supervisor("group_supervisor"),

    @SerializedName("owner")
    Owner("owner"),

    @SerializedName("pending")
    PendingRequest("pending"),

    @SerializedName("invited")
    Invited("invited"),

    @SerializedName("group_admin")
    GroupAdmin("group_admin"),

    @SerializedName("none")
    None("none");

    private final String value;

    GroupRole(String value) {
        this.value = value;
    }

    /**
     * Only Member, Supervisor and Owner count. Admin, GroupAdmin, PendingRequest, Invited and None
     * all return false.
     */
    public boolean isMember() {
        return equals(Member) || equals(Supervisor) || equals(Owner);
    }

    /**
     * Returns the wire value, for example Supervisor gives "group_supervisor", not the constant
     * name.
     */
    @Override
    public String toString() {
        return value;
    }

}
