/*
 * A poll with its choices, totals and per-user flags parsed from JSON. getVotePercent derives each
 * choice's share from the total vote count. vote applies a user's vote locally by bumping the
 * totals and marking the user as voted. PollChoice equality by id is what lets vote find the
 * matching entries in the list.
 */
package ir.lanveto.kowsarnet.service.domain;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Poll {

    @SerializedName("answers")
    private List<PollChoice> choices;

    @SerializedName("answers_count")
    private int answersCount;

    @SerializedName("type")
    private PollType pollType;

    @SerializedName("guid")
    private int id;

    @SerializedName("question")
    private String question;

    @SerializedName("votes_count")
    private int votesCount;

    @SerializedName("active")
    private boolean isActive;

    @SerializedName("user_voted")
    private boolean userVoted;

    @SerializedName("can_vote")
    private boolean userCanVote;

    /**
     * Integer division truncates, so 1 of 3 votes gives 33. Zero total votes gives 0 instead of
     * dividing by zero. Because vote adds one to the total per ballot and not per selected choice,
     * multi-choice percentages can add up to more than 100.
     */
    public int getVotePercent(PollChoice choice) {
        if (votesCount > 0) {
            return (choice.getVoteCount() * 100) / votesCount;
        }

        return 0;
    }

    public List<PollChoice> getChoices() {
        return choices;
    }

    public int getId() {
        return id;
    }

    public PollType getPollType() {
        return pollType;
    }

    public String getQuestion() {
        return question;
    }

    public int getVotesCount() {
        return votesCount;
    }

    public boolean isActive() {
        return isActive;
    }

    public boolean isUserCanVote() {
        return userCanVote;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    /**
     * Adds one to the total, marks the user as voted and no longer able to vote, and then
     * increments each selected choice found in choices. Choices not in the list are skipped, and a
     * choice listed twice is counted twice. userCanVote is not checked first, and choices must be
     * non-null.
     */
    public void vote(List<PollChoice> selectedChoices) {
        votesCount++;
        userVoted = true;
        userCanVote = false;

        for (PollChoice choice : selectedChoices) {
            int index = choices.indexOf(choice);

            if (index >= 0) {
                choices.get(index).voteCount++;
            }
        }
    }

    /**
     * Inner class, so each instance is tied to a Poll; vote increments voteCount directly through
     * that access.
     */
    public class PollChoice {

        @SerializedName("guid")
        private int id;

        @SerializedName("item")
        private String text;

        @SerializedName("vote")
        private int voteCount;

        public int getId() {
            return id;
        }

        public String getText() {
            return text;
        }

        public int getVoteCount() {
            return voteCount;
        }

        /**
         * Identity is the id alone, which is what choices.indexOf in vote relies on to find the
         * matching entry.
         */
        @Override
        public boolean equals(Object o) {
            return (o instanceof PollChoice && ((PollChoice) o).id == id);
        }

    }
}
