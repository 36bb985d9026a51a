/*
 * Builds the recipients of a send. It takes either many circles and users, which become id lists,
 * or a single ChatGroup. It also remembers a group category. The list constructor enforces the
 * targeting rules up front and throws IllegalArgumentException when they are broken. serialize
 * picks the output form: Gson JSON of the object for the list form, and the bare circle id string
 * for the single-group form.
 */
package ir.lanveto.kowsarnet.service.domain;

import com.google.gson.annotations.SerializedName;

import app.api.KowsarnetServiceApi;

import java.util.ArrayList;
import java.util.List;

public class SendRequest {

    @SerializedName("collections")
    private List<Long> collectionsIds = null;
    @SerializedName("users")
    private List<Long> personsIds = null;

    private GroupInfo.GroupCategory category;
    private ChatGroup circle;

    /*
    internal variable for checking which constructor is called
     */
    private boolean serializeAsIds = true;

    public SendRequest() {
    }

    /**
     * Only one item which is a group can be sent directly to a group feed!
     */
    public SendRequest(List<GroupInfo> circles, List<User> persons, GroupInfo.GroupCategory category) {
        // At least one of circles or persons must be given. An empty list passes this check,
        // unlike null.
        if (circles == null && persons == null)
            throw new IllegalArgumentException("circles and person can't be null simultaneously!");
        // With more than one circle, every circle must have groupId 0. Two plain collections pass,
        // but a group mixed with anything throws.
        if (circles != null && circles.size() > 1) {
            for (GroupInfo circle :
                    circles) {
                if (circle.getGroupId() != 0)
                    throw new IllegalArgumentException("Sending to a group and some other collection is not permitted!");
            }
        }

        // A first circle that is a group cannot be combined with a non-empty persons list.
        if (circles != null && circles.size() > 0 && circles.get(0).getGroupId() != 0 &&
                persons != null && persons.size() > 0)
            throw new IllegalArgumentException("Sending to a group and some other persons is not permitted!");
        // A single group target requires a category. For example, one circle with groupId 7 and a
        // null category throws here.
        if (circles != null && circles.size() == 1 && circles.get(0).getGroupId() != 0 && category == null)
            throw new IllegalArgumentException("RecGroupCategory required for sending to a group.");

        // Empty inputs leave the id lists null, not empty. The stored ids come from getId, not
        // getGroupId.
        if (circles != null && circles.size() > 0) {
            collectionsIds = new ArrayList<>();
            for (GroupInfo c :
                    circles) {
                collectionsIds.add((long) c.getId());
            }
        }

        if (persons != null && persons.size() > 0) {
            personsIds = new ArrayList<>();
            for (User p :
                    persons) {
                personsIds.add(p.getId());
            }
        }
        this.category = category;
    }

    /**
     * Single-circle form: serializeAsIds is false. A null circle still leaves an empty
     * collectionsIds list.
     */
    public SendRequest(ChatGroup circle, GroupInfo.GroupCategory category) {
        this.serializeAsIds = false;
        this.category = category;
        this.circle = circle;
        collectionsIds = new ArrayList<>();
        if (this.circle != null)
            collectionsIds.add(this.circle.getId());
    }

    /**
     * Output depends on how the object was built. The list constructor, or the single-circle form
     * with a null circle, gives Gson JSON. A non-null circle gives only its id as text, for
     * example "42".
     */
    public String serialize() {
        if (this.serializeAsIds)
            return KowsarnetServiceApi.getInstance().getGson().toJson(this);
        else {
            if (circle != null)
                return String.valueOf(circle.getId());
            else return KowsarnetServiceApi.getInstance().getGson().toJson(this);
        }

    }

    public GroupInfo.GroupCategory getCategory() {
        return category;
    }
}
