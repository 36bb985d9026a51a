/*
 * Loads User results one page at a time by calling getItemReplies with a null first argument and a
 * false flag. Exceptions are caught and turned into an error ListResponse, so fetchPage returns a
 * value instead of throwing.
 */
package ir.lanveto.kowsarnet.content;

import android.content.Context;

import ir.lanveto.kowsarnet.service.domain.ListResponse;
import ir.lanveto.kowsarnet.service.domain.User;
import app.api.KowsarnetServiceApi;

public class CollectionListLoader extends PageLoader<ListResponse<User>> {

    public CollectionListLoader(Context context) {
        super(context);
    }

    @Override
    protected ListResponse<User> fetchPage(int page, int max) {
        try {
            return KowsarnetServiceApi.getInstance().getItemReplies(null,false, page, max);
        } catch (Exception e) {
            e.printStackTrace();
            // The error response carries the ErrorType text for the exception.
            return ListResponse.error(User.class, ErrorType.fromException(e).getMessage());
        }
    }

}
