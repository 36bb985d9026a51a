/*
 * Pages through the items that getRelatedItems returns for one Post, twenty per request. A failure
 * becomes a ListResponse that carries a readable message instead of an exception.
 */
package ir.lanveto.kowsarnet.content;

import android.content.Context;
import android.util.Log;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.app.KowsarnetApplication;
import ir.lanveto.kowsarnet.service.domain.Comment;
import ir.lanveto.kowsarnet.service.domain.ListResponse;
import ir.lanveto.kowsarnet.service.domain.Post;
import app.api.ApiUrls;
import app.api.KowsarnetServiceApi;

public class CommentsListLoader extends PageLoader<ListResponse<Comment>> {

    private Post postRef;

    public CommentsListLoader(Context context) {
        this(context, null);
    }

    public CommentsListLoader(Context context, Post postRef) {
        super(context);
        // Replaces the page size of 9 set in the PageLoader constructor, so each fetch asks for 20
        // items.
        setPageSize(20);
        this.postRef = postRef;
    }

    @Override
    protected ListResponse<Comment> fetchPage(int offset, int limit) {
        try {
            // Without a Post no request is made and the loader delivers null, which is what the
            // one-argument constructor leads to.
            if (postRef != null) {
                ListResponse res = KowsarnetServiceApi.getInstance().getRelatedItems(postRef, offset, limit);
                if (ApiUrls.debugMode)
                    Log.e("LOG", "CommentsListLoader res: " + KowsarnetServiceApi.getGson().toJson(res));
                // A failed response with a null or empty message gets the no-result hint, so the
                // list screen still has text to show.
                if (res != null && !res.isSuccess() && (res.getMessage() == null || res.getMessage().equals(""))) {
                    res.setMessage(KowsarnetApplication.getAppContext().getResources().getString(R.string.hint_no_result));
                }

                return res;
            }

            return null;

        } catch (Exception e) {
            e.printStackTrace();
            // The exception is mapped through ErrorType, so callers always receive a response
            // object from this path.
            return ListResponse.error(Comment.class, ErrorType.fromException(e).getMessage());
        }
    }
}
