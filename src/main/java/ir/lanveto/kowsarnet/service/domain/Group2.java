/*
 * Group read from JSON with id, name, member count and a sample of members. Two instances are
 * equal when their ids match, and toString yields the name, so it can be shown directly in lists
 * or spinners.
 */
package ir.lanveto.kowsarnet.service.domain;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Group2 {

    @SerializedName("id")
    private long id;
    @SerializedName("name")
    private String name;
    @SerializedName("member_count")
    private long memberCount;
    @SerializedName("members")
    private List<User> someMembers;

    public long getId() {
        return id;
    }

    public long getMemberCount() {
        return memberCount;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        // Compares only the id. Name, member count and members are ignored, so a renamed copy
        // still equals the original.
        return o != null && o instanceof Group2 && ((Group2)o).getId() == this.id;
    }

    @Override
    public String toString() {
        // Returns the name as is, so it is null when the JSON had no name.
        return this.getName();
    }
}
