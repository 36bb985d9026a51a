/*
 * Pages through the post feed for a FeedFilter scope, optionally tied by id to a user, group or
 * circle. For the All feed it adds extra entries to early pages: a draft menu section on pages one
 * and three, and a featured list on page two. Paging runs on its own counter and the id of the
 * last post received, not on the page index passed in. onReset and resetWithScope clear that state
 * so the next fetch starts the feed over. When offline, the All feed serves cached posts only.
 */
package ir.lanveto.kowsarnet.content;

import android.content.Context;
import android.os.Handler;

import app.api.KowsarnetServiceApi;
import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.service.domain.BaseResponse;
import ir.lanveto.kowsarnet.service.domain.FeedFilter;
import ir.lanveto.kowsarnet.service.domain.Group2;
import ir.lanveto.kowsarnet.service.domain.Group3;
import ir.lanveto.kowsarnet.service.domain.ItemList;
import ir.lanveto.kowsarnet.service.domain.ListResponse;
import ir.lanveto.kowsarnet.service.domain.ListResult;
import ir.lanveto.kowsarnet.service.domain.MenuPost;
import ir.lanveto.kowsarnet.service.domain.MenuSection;
import ir.lanveto.kowsarnet.service.domain.Post;
import ir.lanveto.kowsarnet.service.domain.PostSummary2;
import ir.lanveto.kowsarnet.service.domain.User;
import ir.lanveto.kowsarnet.util.AppUtils;
import ir.lanveto.kowsarnet.util.NetworkUtil;

import java.lang.reflect.TypeVariable;
import java.util.List;

public class PostLoader extends PageLoader<ListResponse<Post>> {
    /**
     * Cursor whose id is sent with the next request; it is null for the first request.
     */
    private Post lastItem;
    private Post lastLoadedPost;
    /**
     * Counts fetches that returned a last post. It is sent as the page number and decides which
     * page gets extra entries.
     */
    private int loadedPages;
    private long contextId;
    private FeedFilter scope;
    /**
     * Menu sections fetched with the first All page and kept for use on the third.
     */
    private ListResponse<MenuSection> extraList;
    private String contextText;
    private String keyword;
    /**
     * Created in the constructors, so it binds to the constructing thread's Looper, and the loader
     * must be built on a thread that has one. fetchPage uses it to show the cache toast on that
     * thread.
     */
    private Handler handler;

    public int getLoadedPages() {
        return loadedPages;
    }

    @Override
    protected ListResponse<Post> fetchPage(int pageIndex, int size) {
        ListResponse<Post> posts = null;
        try {

            // offline: only the first page is served, from the cache
            if (scope == FeedFilter.All && !NetworkUtil.isNetworkAvailable(getContext())) {
                // When offline, pages after the first return null. On the first page the toast
                // says posts came from cache only if the cached list is non-empty.
                if (pageIndex == 0) {
                    final List<Post> cached = KowsarnetServiceApi.getInstance().getAllItems();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            AppUtils.showShortToastRes(PostLoader.this.getContext(), cached != null && cached.size() > 0 ?
                                    R.string.message_post_retrieved_from_cache : R.string.message_network_error).show();
                        }
                    });
                    posts = new ListResponse<>(cached);
                }
                return posts;
            }
            if (scope == null) {
                scope = FeedFilter.All;
            }
            // Example: the first call sends page 0 and no cursor. If nine posts come back,
            // loadedPages becomes 1 and the ninth post becomes the cursor for the next call.
            posts = KowsarnetServiceApi.getInstance().filterItems(scope, loadedPages, true, contextId,
                    contextText, lastItem != null ? lastItem.getId() : null, size, keyword);
            if (posts != null && posts.isSuccess() && posts.getResult() != null) {
                lastLoadedPost = posts.last();
                // A successful page with no last post leaves the counter and cursor unchanged, so
                // the next call repeats the same request.
                if (lastLoadedPost != null) {
                    lastItem = lastLoadedPost;
                    loadedPages++;
                }
            }

            if (posts != null && posts.isSuccess() && posts.getResult() != null && posts.getResult().size() > 0) {
                // Drafts are requested only when the first page actually has posts.
                if (loadedPages == 1 && scope == FeedFilter.All) {
                    extraList = KowsarnetServiceApi.getInstance().getDrafts();
                }
            }
            // menu sections are added to the first and third pages
            try {
                // This inner try keeps a failure here from discarding the posts already fetched.
                if (loadedPages == 1 && scope == FeedFilter.All) {
                    if (extraList != null && extraList.getResult() != null) {
                        if (posts != null && extraList.getResult().size() > 0) {
                            posts.add2(new MenuPost(extraList.get2(0)));
                        }
                    }
                }
                // Page three uses section index 1, so it needs at least two sections.
                if (loadedPages == 3 && scope == FeedFilter.All) {
                    if (extraList != null && extraList.getResult() != null) {
                        if (posts != null && extraList.getResult().size() > 1) {
                            posts.add2(new MenuPost(extraList.get2(1)));
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // featured items are added to the second page
            if (posts != null && posts.isSuccess() && posts.getResult() != null && posts.getResult().size() > 0) {
                if (loadedPages == 2) {
                    if (scope == FeedFilter.All) {
                        // The featured list is added as a single ListResult entry and only when it
                        // has items. Its inner try likewise keeps the page if adding fails.
                        BaseResponse<ItemList<PostSummary2>> ready = KowsarnetServiceApi.getInstance().getFeatured();
                        if (ready != null) {
                            try {
                                if (ready.getResult() != null)
                                    if (ready.getResult() != null)
                                        if (ready.getResult().getItems() != null)
                                            if (ready.getResult().getItems().size() > 0)
                                                posts.add2(new ListResult(ready));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Other failures, including those from the getDrafts and getFeatured calls themselves,
            // return an error response in place of the posts.
            return ListResponse.error(Post.class, ErrorType.fromException(e).getMessage());
        }
        return posts;
    }

    public PostLoader(Context context) {
        super(context);
        setPageSize(9);
        handler = new Handler();
    }

    public PostLoader(Context context, FeedFilter scope, Object contextInstance, String keyword,
                      String contextText) {
        super(context);
        setContext(scope, contextInstance, keyword, contextText);
        setPageSize(9);
        handler = new Handler();
    }

    /**
     * Switches scope (null means All) and clears the cursor, counter, context id, text and
     * keyword. Unlike onReset, it does not call the parent reset.
     */
    public void resetWithScope(FeedFilter scope) {
        if (scope != null) {
            this.scope = scope;
        } else {
            this.scope = FeedFilter.All;
        }
        lastItem = null;
        lastLoadedPost = null;
        contextId = 0;
        loadedPages = 0;
        contextText = null;
        keyword = null;
    }

    /**
     * Scopes that define a context type need a non-null contextInstance of that type, otherwise
     * IllegalArgumentException is thrown. keyword and contextText are set before that check, so
     * they stay changed even when it throws.
     */
    public void setContext(FeedFilter scope, Object contextInstance, String keyword,
                           String contextText) {
        this.keyword = keyword;
        this.contextText = contextText;
        if (scope.getContextType() != null) {
            if (contextInstance == null) {
                throw new IllegalArgumentException("contextInstance must not be null!");
            }
            if (!scope.getContextType().isAssignableFrom(contextInstance.getClass())) {
                TypeVariable typeParameter = scope.getContextType().getTypeParameters()[0];
                String msg = String.format("for %s menu_overflow context, contextInstance argument should be instance of %s", scope.name(), typeParameter
                        .toString());
                throw new IllegalArgumentException(msg);
            }
        }

        this.scope = scope;
        // Only the User, Group and Circle scopes take an id, read from the matching instance;
        // every other scope uses 0.
        switch (scope) {
            case User:
                User user = (User) contextInstance;
                contextId = user.getId();
                break;
            case Group:
                Group3 studyGroup = (Group3) contextInstance;
                contextId = studyGroup.getId();
                break;
            case Circle:
                Group2 group = (Group2) contextInstance;
                contextId = group.getId();
                break;
            default:
                contextId = 0;
                break;
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        lastItem = null;
        lastLoadedPost = null;
        loadedPages = 0;
    }


}
