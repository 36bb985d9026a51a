/*
 * One ranking row from JSON: the user, a numeric rank, a score kept as a string, and a school
 * title. The user can be replaced through setPerson.
 */
package ir.lanveto.kowsarnet.service.domain;

import com.google.gson.annotations.SerializedName;

public class RankingEntry {

    @SerializedName("user")
    private User person;
    @SerializedName("rank")
    private long rank;
    @SerializedName("score")
    private String score;
    @SerializedName("school_title")
    private String schoolTitle;

    public User getPerson() {
        return person;
    }

    public long getRank() {
        return rank;
    }

    public String getScore() {
        return score;
    }

    public void setPerson(User person) {
        this.person = person;
    }
}
