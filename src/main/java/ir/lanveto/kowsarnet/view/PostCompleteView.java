/*
 * Shows one post in full with its comments below it, a comment input bar and pull-to-refresh. The
 * post is a PostSimpleView added as the list header, and comments come from a CommentsListLoader
 * fed through commentsAdapter, which is rebuilt on every setData. Pull-to-refresh fetches again
 * with the source id given to setSourceAndContext, and a successful reply goes back through
 * setData. Sending a comment runs a PostActionTask and clears the input once it succeeds, while
 * change and removal notifications rebind the whole post and reload its comments.
 */
package ir.lanveto.kowsarnet.view;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.content.CommentsListLoader;
import ir.lanveto.kowsarnet.content.ErrorType;
import ir.lanveto.kowsarnet.content.PostActionTask;
import ir.lanveto.kowsarnet.service.domain.BaseResponse;
import ir.lanveto.kowsarnet.service.domain.Comment;
import ir.lanveto.kowsarnet.service.domain.Post;
import ir.lanveto.kowsarnet.service.domain.PostAction;
import ir.lanveto.kowsarnet.util.AppUtils;
import ir.lanveto.kowsarnet.widget.DynamicListAdapter;
import ir.lanveto.kowsarnet.widget.DynamicStaggeredGridViewFooterLogoWithProgress;
import ir.lanveto.kowsarnet.widget.MultiAutoCompleteTextViewEx;

import app.api.KowsarnetServiceApi;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.koushikdutta.async.future.FutureCallback;

import org.apache.commons.lang3.StringUtils;

public class PostCompleteView extends FrameLayout {
    private Context context;
    private DynamicStaggeredGridViewFooterLogoWithProgress listView;
    /**
     * Id used for refresh requests; it stays 0 until setSourceAndContext is called.
     */
    private int sourceId;

    private PostSimpleView postView;
    private MultiAutoCompleteTextViewEx commentInput;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Guards against overlapping refreshes. It is cleared when a request starts and set again when
     * the request ends or fails to start.
     */
    private boolean canRefresh = true;
    private CommentsListLoader commentsDataSource;
    private final ViewGroup commentsLayout;

    public PostCompleteView(Context context) {
        this(context, null);
    }

    public PostCompleteView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PostCompleteView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        this.context = context;
        inflate(context, R.layout.post_complete_item, this);
        listView = (DynamicStaggeredGridViewFooterLogoWithProgress) findViewById(R.id.list_view);
        postView = new PostSimpleView(this.context);
        listView.addHeaderView(postView);
        // The header's own inline comment area is emptied and hidden because the adapter lists the
        // comments below the header instead.
        commentsLayout = (ViewGroup) postView.findViewById(R.id.comments_layout);
        commentsLayout.removeAllViews();
        commentsLayout.setVisibility(GONE);

        AppUtils.setGridColumns(listView, false);
        postView.findViewById(R.id.action_comment).setOnClickListener(commentClickListener);
        commentInput = (MultiAutoCompleteTextViewEx) findViewById(R.id.comment_input);
        findViewById(R.id.send_comment).setOnClickListener(commentClickListener);
        postView.requestFocus();

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setColorSchemeColors(getResources().getIntArray(R.array.gplus_progress_colors));
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe while a request is still in flight is ignored, and the first request's
                // spinner keeps running.
                if (!canRefresh)
                    return;
                swipeRefresh.setRefreshing(true);
                canRefresh = false;
                getRefreshData();
            }
        });
    }

    private void getRefreshData() {
        try {
            KowsarnetServiceApi.getInstance().loadUserAsync(sourceId, refreshCallback);
            return;
        } catch (Exception e) {
            canRefresh = true;
            swipeRefresh.setRefreshing(false);
            e.printStackTrace();
        }
    }

    private FutureCallback<BaseResponse<Post>> refreshCallback = new FutureCallback<BaseResponse<Post>>() {
        @Override
        public void onCompleted(Exception error, BaseResponse<Post> result) {
            try {
                // These are reset first so that every outcome, whether success, error or an
                // exception below, lets the user refresh again.
                swipeRefresh.setRefreshing(false);
                canRefresh = true;

                if (error == null && result.isSuccess() && result.getResult() != null) {
                    setData(result.getResult());
                    return;
                } else {
                    // Only a non-empty message from the error type is shown, so some failures end
                    // silently.
                    String errorMessage = ErrorType.fromException(error).getMessage();
                    if (!StringUtils.isEmpty(errorMessage)) {
                        AppUtils.showShortToast(context, errorMessage).show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private CommentView findCommentView(Comment data) {
        return null;
    }

    DynamicListAdapter commentsAdapter = new DynamicListAdapter<Integer, Comment>() {
        @Override
        public View getView(int position, View v, ViewGroup parent) {
            // Rows reuse the recycled view when one is passed in. A position with no item yet
            // starts loading more comments instead of binding.
            CommentView itemView;
            if (v != null) {
                itemView = (CommentView) v;
            } else {
                itemView = new CommentView(context);
            }
            Comment item = getItem(position);
            if (item != null) {
                itemView.bind(data, item);
            } else {
                loadMore(false);
            }
            return itemView;
        }

        @Override
        public long getItemId(int i) {
            Comment item = getItem(i);
            // Positions without an item report id 0.
            return item != null ? item.getId() : 0;
        }
    };

    /**
     * setComments runs on every setData, so this flag keeps the load-state listener from being
     * added more than once to the same adapter.
     */
    private boolean commentsListenerAttached;

    private void attachCommentsListener() {
        if (commentsAdapter != null && !commentsListenerAttached) {
            commentsListenerAttached = true;
            commentsAdapter.addLoadStateListener(new DynamicListAdapter.LoadStateListener() {
                @Override
                public void onLoadStarted() {
                    // The progress footer appears only when some comments are already listed, so
                    // the first page loads without it.
                    if (commentsAdapter != null && commentsAdapter.getCount() > 0) {
                        listView.addProgressFooter();
                    }
                }

                @Override
                public void onLoadFinished() {
                    listView.removeLoadingMoreView();
                }

                @Override
                public void onLoadFailed(Object sender, String error) {
                    listView.removeLoadingMoreView();
                }
            });
        }
    }

    private void setComments(Post data) {
        // A new loader on each call restarts the comment list from the beginning for the given
        // post.
        commentsDataSource = new CommentsListLoader(context, data);
        commentsAdapter.setLoader(commentsDataSource);
        listView.setDynamicListAdapter(commentsAdapter);
        attachCommentsListener();
    }

    public Post getData() {
        return data;
    }

    private Post data;

    /**
     * Both a change and a removal rebind the stored post, which rebuilds the loader and reloads
     * the comments; data must already be set.
     */
    public void onCommentChanged(Comment data) {
        setData(this.data);
    }

    public void refreshCommentView(Comment data) {
        CommentView view = findCommentView(data);
        if (view != null) {
            view.bind(this.data, data);
        }
    }

    public void onCommentRemoved(Comment data) {
        setData(this.data);
    }

    public void setSourceAndContext(int sourceId, Context context) {
        this.sourceId = sourceId;
        this.context = context;
    }

    /**
     * Rebinds only the header and the comment bar and leaves the loaded comments alone. The bar is
     * toggled by refreshActions() and left unchanged when the post or that list is null.
     */
    public void updatePost(Post data) {
        this.data = data;
        postView.bindPost(data, false);

        if (this.data != null && this.data.refreshActions() != null) {
            findViewById(R.id.comment_input_toolbar).setVisibility(!this.data.refreshActions().contains(PostAction.Comment) ? GONE : VISIBLE);
        }
    }

    /**
     * Unlike updatePost, this lifts the header's line limit to show the full text, reloads the
     * comments and reads getActions(). data must not be null, since the last line dereferences it.
     */
    public void setData(Post data) {
        this.data = data;
        postView.setPostMaxLines(Integer.MAX_VALUE);
        postView.bindPost(data, false);
        setComments(data);
        findViewById(R.id.comment_input_toolbar).setVisibility(!this.data.getActions().contains(PostAction.Comment) ? GONE : VISIBLE);
    }

    private OnClickListener commentClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.action_comment:
                    // The comment button moves focus and opens the soft keyboard only when the
                    // input is visible.
                    if (commentInput.getVisibility() == VISIBLE) {
                        commentInput.requestFocus();
                        ((InputMethodManager) getContext().getSystemService(
                                Context.INPUT_METHOD_SERVICE)).showSoftInput(commentInput, 0);
                    }
                    break;
                case R.id.send_comment:
                    // An empty input shows a prompt instead of sending. Otherwise the text goes to
                    // the task under the comment_text key, and the input is cleared only after the
                    // task reports success, so a failed send keeps what was typed.
                    if (StringUtils.isEmpty(commentInput.getText())) {
                        AppUtils.showLongToastRes(getContext(), R.string.message_write_your_comment).show();
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("comment_text", commentInput.getText().toString());
                        PostActionTask postActionTask = new PostActionTask(data, PostAction.Comment, bundle);
                        PostAction action = PostAction.Comment;
                        postActionTask.runWithMessageAndCallback(getContext(), action.getProgressMessage(data), new FutureCallback<Boolean>() {
                            @Override
                            public void onCompleted(Exception error, Boolean result) {
                                if (result) {
                                    commentInput.setText("");
                                }
                            }
                        });
                    }
                    break;
            }
        }
    };
}
