/*
 * Post subtype whose attachments hold polls. vote records a vote on the first poll only and then
 * posts an EDIT PostActionEntry for this post on the default EventBus so subscribers can refresh.
 */
package ir.lanveto.kowsarnet.service.domain;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import de.greenrobot.event.EventBus;

import ir.lanveto.kowsarnet.content.EventType;
import ir.lanveto.kowsarnet.content.PostActionEntry;

public class PollPost
        extends Post {

    @SerializedName("attachments")
    private PollAttachments attachments;

    /**
     * Reads the nested list directly; getPollsCount instead returns the JSON count, or 0 without
     * attachments.
     */
    public List<Poll> getPolls() {
        return attachments.attachments;
    }

    public int getPollsCount() {
        return attachments != null ? attachments.attachmentsCount : 0;
    }

    /**
     * Empty or null poll lists do nothing and post no event, while a null attachments object
     * throws NullPointerException. Any poll after index 0 is never voted on.
     */
    public void vote(List<Poll.PollChoice> selectedChoices) {
        if (attachments.attachments != null && attachments.attachments.size() > 0) {
            attachments.attachments.get(0).vote(selectedChoices);
            EventBus.getDefault().post(new PostActionEntry(this, EventType.EDIT));
        }
    }

    private class PollAttachments {

        @SerializedName("attaches")
        private List<Poll> attachments;

        @SerializedName("count")
        private int attachmentsCount;

    }
}
