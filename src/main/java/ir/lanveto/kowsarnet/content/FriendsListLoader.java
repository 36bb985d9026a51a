/*
 * Pages through users related to a filter User, choosing between two service calls by its Scope.
 * setScope can switch that choice between loads, and the next fetch uses the new scope.
 */
package ir.lanveto.kowsarnet.content;

import android.content.Context;

import ir.lanveto.kowsarnet.service.domain.ListResponse;
import ir.lanveto.kowsarnet.service.domain.User;
import app.api.KowsarnetServiceApi;

public class FriendsListLoader extends PageLoader<ListResponse<User>> {

    /**
     * Decides which request fetchPage makes.
     */
    public static enum Scope {
        FRIENDS, FRIENDS_OF
    }

    private User filter;
    private Scope scope;

    public FriendsListLoader(Context context, User filter, Scope scope) {
        super(context);
        this.filter = filter;
        this.scope = scope;
    }

    public Scope getScope() {
        return scope;
    }

    @Override
    protected ListResponse<User> fetchPage(int offset, int limit) {
        try {
            // Only FRIENDS calls getItemReplies, with the flag true. FRIENDS_OF and a null scope
            // both fall through to getGroupMembers with the same offset and limit.
            if(scope==Scope.FRIENDS)
                return KowsarnetServiceApi.getInstance().getItemReplies(filter, true, offset, limit);
            else
                return KowsarnetServiceApi.getInstance().getGroupMembers(filter, offset, limit);
        } catch (Exception e) {
            e.printStackTrace();
            // Exceptions become an error ListResponse, so the loader still delivers a result.
            return ListResponse.error(User.class, ErrorType.fromException(e).getMessage());
        }
    }

    public void setScope(Scope scope) {
        this.scope = scope;
    }
}
