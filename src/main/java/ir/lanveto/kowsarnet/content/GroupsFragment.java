package ir.lanveto.kowsarnet.content;

import android.content.Context;

import ir.lanveto.kowsarnet.service.domain.Group3;
import ir.lanveto.kowsarnet.service.domain.ListResponse;
import ir.lanveto.kowsarnet.service.domain.User;

import app.api.KowsarnetServiceApi;

/**
 * Loads pages of the groups a user owns, supervises or has joined, as chosen by the role.
 */
public class GroupsFragment extends PageLoader<ListResponse<Group3>> {

    /**
     * toString yields the list name the server takes, the same names as the group counts.
     */
    public static enum GroupRole {
        OWNER_OF("owned"),
        SUPERVISOR_OF("supervisor"),
        MEMBER_OF("joined");

        private final String value;

        GroupRole(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    private User user;
    private GroupRole role;

    public GroupsFragment(Context context, User user, GroupRole role) {
        super(context);
        this.user = user;
        this.role = role;
    }

    public GroupRole getRole() {
        return role;
    }

    /**
     * Takes effect on the next fetchPage; it does not restart loading by itself.
     */
    public void setRole(GroupRole role) {
        this.role = role;
    }

    @Override
    protected ListResponse<Group3> fetchPage(int offset, int limit) {
        try {
            return KowsarnetServiceApi.getInstance().getSeasons(user.getId(), role.toString(), offset, limit);
        } catch (Exception e) {
            e.printStackTrace();
            return ListResponse.error(Group3.class, ErrorType.fromException(e).getMessage());
        }
    }
}
