/*
 * Loads posts of one Group3 ten at a time, optionally narrowed by a query and a tag name. Instead
 * of the offset it is given, it sends the service its own page counter and the id of the last post
 * seen. Both advance only when a fetched page has a last post. reset clears that cursor as well as
 * the query and tag, while onReset clears only the cursor.
 */
package ir.lanveto.kowsarnet.content;

import android.content.Context;

import ir.lanveto.kowsarnet.service.domain.FeedFilter;
import ir.lanveto.kowsarnet.service.domain.Group3;
import ir.lanveto.kowsarnet.service.domain.ListResponse;
import ir.lanveto.kowsarnet.service.domain.Post;
import app.api.KowsarnetServiceApi;

public class GroupPostsLoader extends PageLoader<ListResponse<Post>> {

    private Group3 filter;
    private String query;
    private int page;
    private String tagName;
    Post lastPost;
    Post currentPost;

    public GroupPostsLoader(Context context, Group3 filter, String query, String tagName) {
        super(context);
        this.filter = filter;
        this.query = query;
        this.tagName = tagName;
        setPageSize(10);
    }

    @Override
    protected ListResponse<Post> fetchPage(int offset, int limit) {
        try {
            // paging continues from the last post of the previous page
            ListResponse<Post> list = KowsarnetServiceApi.getInstance().filterItems(FeedFilter.Group, page, true, filter.getId(), query, currentPost != null ? currentPost.getId() : null, limit, tagName);
            // When last() gives null, page and currentPost stay as they were, so the next fetch
            // repeats the same request.
            lastPost = list.last();
            if (lastPost != null) {
                currentPost = lastPost;
                page++;
            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();
            return ListResponse.error(Post.class, ErrorType.fromException(e).getMessage());
        }
    }

    public void reset() {
        currentPost = lastPost = null;
        page = 0;
        query = null;
        tagName = null;
    }

    @Override
    protected void onReset() {
        super.onReset();
        currentPost = lastPost = null;
        page = 0;
    }
}
