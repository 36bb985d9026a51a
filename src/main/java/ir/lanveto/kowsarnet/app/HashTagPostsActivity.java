/*
 * Shows the posts found for one hashtag, taken from the hash_tag extra and passed to a
 * TagSearchLoader, in a staggered grid with pull-to-refresh and a LoadStatePresenter. Two EventBus
 * listeners, registered at the end of onCreate and unregistered in onDestroy, keep the screen
 * current. Post action events remove, reload or update entries in the adapter, and EDIT timed
 * actions rewrite the title on the UI thread with the event's timestamp value.
 */
package ir.lanveto.kowsarnet.app;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.loading.LoadStatePresenter;
import app.loading.LogoRefreshBinder;

import de.greenrobot.event.EventBus;

import org.apache.commons.lang3.StringUtils;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.content.PostActionEntry;
import ir.lanveto.kowsarnet.content.TagSearchLoader;
import ir.lanveto.kowsarnet.content.TimedAction;
import ir.lanveto.kowsarnet.service.domain.Post;
import ir.lanveto.kowsarnet.util.AppUtils;
import ir.lanveto.kowsarnet.util.NavigationUtils;
import ir.lanveto.kowsarnet.view.CardViewEx;
import ir.lanveto.kowsarnet.view.PostSimpleView;
import ir.lanveto.kowsarnet.widget.DynamicListAdapter;
import ir.lanveto.kowsarnet.widget.DynamicStaggeredGridViewFooterLogo;

public class HashTagPostsActivity extends BaseDrawerActivity {

    private DynamicStaggeredGridViewFooterLogo gridView;

    private String hashTag;

    private LoadStatePresenter loadingHelper;

    private ProgressBar loadingBar;

    DynamicListAdapter adapter = new DynamicListAdapter<Integer, Post>() {

        @Override
        public long getItemId(int position) {
            // Item ids are the post ids, so each row is identified by its post rather than by its
            // position.
            return ((Post) getItem(position)).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final CardViewEx cardLayout;
            if (convertView != null) {
                cardLayout = (CardViewEx) convertView;
            } else {
                PostSimpleView postView = new PostSimpleView(
                        HashTagPostsActivity.this);
                cardLayout = CardViewEx.create(HashTagPostsActivity.this, parent, postView);
            }
            final Post post = (Post) getItem(position);

            PostSimpleView postView = (PostSimpleView) cardLayout.getContentView();
            postView.bindPost(post, true);

            return cardLayout;
        }
    };

    private Object tagEventListener = new Object() {

        // REMOVE and EDIT change the adapter in place and then notify the grid; ADD reloads
        // through the loader instead of inserting the post.
        public void onEvent(PostActionEntry event) {
            switch (event.getAction()) {
                case REMOVE:
                    adapter.remove(event.getPost());
                    adapter.notifyDataSetChanged();
                    break;
                case ADD:
                    adapter.reload();
                    break;
                case EDIT:
                    adapter.update(event.getPost());
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    private Object titleEventListener = new Object() {
        // This EventBus calls onEvent on the posting thread, so the title change is moved to the
        // UI thread; a failure there is printed and the title is left as it was.
        public void onEvent(final TimedAction timedAction) {
            switch (timedAction.getAction()) {
                case EDIT:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                updateTitle(timedAction.getTimestamp());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.swipe_refresh_grid_list_footer_logo);

        gridView = (DynamicStaggeredGridViewFooterLogo) findViewById(R.id.list_view);
        AppUtils.setGridColumns(gridView, false);
        gridView.setOnItemClickListener(NavigationUtils.postItemClickListener);

        SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeLayout.setColorSchemeColors(getResources().getIntArray(
                R.array.gplus_progress_colors));

        swipeLayout.setOnRefreshListener(LogoRefreshBinder
                .bindRefresh(swipeLayout, gridView));
        gridView.setOnItemClickListener(NavigationUtils.postItemClickListener);

        gridView.setDynamicListAdapter(adapter);

        loadingBar = (ProgressBar) findViewById(R.id.pbLoading);

        loadingHelper = new LoadStatePresenter(adapter, (TextView) findViewById(R.id.screen_hint), loadingBar);

        adapter.addLoadStateListener(loadingHelper);

        // A null or empty tag leaves the default title, and the tag is still passed unchanged to
        // TagSearchLoader.
        try {
            hashTag = getIntent().getStringExtra("hash_tag");
            if (!StringUtils.isEmpty(hashTag)) {
                setTitle(hashTag);
            }
        } catch (Exception e) {
        }

        adapter.setLoader(new TagSearchLoader(this, hashTag));

        // Registered after the adapter, loader and tag are set up, because both listeners act on
        // them.
        EventBus.getDefault().register(tagEventListener);
        EventBus.getDefault().register(titleEventListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adapter.removeLoadStateListener(loadingHelper);
        EventBus.getDefault().unregister(tagEventListener);
        EventBus.getDefault().unregister(titleEventListener);
    }

    /**
     * Builds the title from the tag, the event's timestamp value and the most_used_tags_past_count
     * string; for the tag "news" and 42 it reads "(#news: 42 " followed by that string and ")".
     */
    private void updateTitle(long timestamp) {
        setTitle("(" + "#" + hashTag + ": " + timestamp + " "
                + KowsarnetApplication.getAppContext().getResources().getString(R.string.most_used_tags_past_count) + ")");
    }
}
