/*
 * Runs a paged post search and shows the results as cards in a staggered grid. The query comes
 * from the "filter" extra at start, then from the toolbar SearchView, either on submit or after a
 * typing pause through a delayed Runnable on the activity handler. Each search gives the single
 * PostListLoader a new query and reloads the adapter. EventBus post events update or remove the
 * shown cards, and the loader's count event sets the title when it is for the same group.
 */
package ir.lanveto.kowsarnet.app;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

import app.api.KowsarnetServiceApi;
import app.loading.LoadStatePresenter;

import de.greenrobot.event.EventBus;

import org.apache.commons.lang3.StringUtils;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.content.PostActionEntry;
import ir.lanveto.kowsarnet.content.PostListLoader;
import ir.lanveto.kowsarnet.content.ScoreEvent;
import ir.lanveto.kowsarnet.service.domain.Group3;
import ir.lanveto.kowsarnet.service.domain.Post;
import ir.lanveto.kowsarnet.util.AppUtils;
import ir.lanveto.kowsarnet.util.NavigationUtils;
import ir.lanveto.kowsarnet.view.CardViewEx;
import ir.lanveto.kowsarnet.view.PostSimpleView;
import ir.lanveto.kowsarnet.widget.DynamicListAdapter;
import ir.lanveto.kowsarnet.widget.DynamicStaggeredGridViewFooterLogo;

/**
 * Searches posts by a query typed in the toolbar, or given in the "filter" extra. With the
 * "group" extra (Group3 JSON) only that group's posts are searched. The title shows how many posts
 * were found.
 */
public class PostSearchActivity extends BaseDrawerActivity {

    private DynamicStaggeredGridViewFooterLogo gridView;
    private PostListLoader loader;
    private LoadStatePresenter loadingHelper;
    private SearchView searchView;
    private String query;
    private Group3 group;

    DynamicListAdapter adapter = new DynamicListAdapter<Integer, Post>() {

        @Override
        public long getItemId(int position) {
            // Item ids are the server post ids rather than positions, so a post keeps its id when
            // others are removed before it.
            return ((Post) getItem(position)).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CardViewEx cardLayout;
            // A recycled view is reused as a card made in the branch below; only the bound post
            // changes.
            if (convertView != null) {
                cardLayout = (CardViewEx) convertView;
            } else {
                cardLayout = CardViewEx.create(PostSearchActivity.this, parent,
                        new PostSimpleView(PostSearchActivity.this));
            }
            ((PostSimpleView) cardLayout.getContentView()).bindPost((Post) getItem(position), true);
            return cardLayout;
        }
    };

    private SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String s) {
            // Waits for typing to pause, and only for 3 or more characters.
            getHandler().removeCallbacks(searchRunnable);
            if (s.trim().length() >= 3) {
                getHandler().postDelayed(searchRunnable, 1500);
                return true;
            }
            // Shorter text returns false and leaves the change to the SearchView's default
            // handling; any earlier pending search is already cancelled.
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String s) {
            // The pending delayed search is dropped, so a submit does not run the same query again
            // 1.5 seconds later.
            getHandler().removeCallbacks(searchRunnable);
            search(s);
            AppUtils.hideKeyboard(PostSearchActivity.this);
            return true;
        }
    };

    private Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            // Reads the field when it fires, not when it was posted, so it searches the latest
            // text; searchView is set in onCreateOptionsMenu before its listener can post this.
            search(searchView.getQuery().toString());
        }
    };

    private Object eventListener = new Object() {
        public void onEventMainThread(PostActionEntry event) {
            switch (event.getAction()) {
                case REMOVE:
                    adapter.remove(event.getPost());
                    break;
                case EDIT:
                    adapter.update(event.getPost());
                    break;
                default:
                    break;
            }
        }

        /**
         * PostListLoader posts the number of posts found with the group it searched in.
         */
        public void onEventMainThread(ScoreEvent event) {
            // Matches when both groups are null or the two are equal, so a count from a search in
            // another group leaves this title alone.
            boolean sameGroup = event.getItem() == null ? group == null : event.getItem().equals(group);
            if (sameGroup) {
                // The event's getTimestamp value fills the count slot of the format, after the
                // group or screen name.
                setTitle(String.format(getString(R.string.post_search_count), getSearchTitle(), event.getTimestamp()));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_search);

        String groupJson = getIntent().getStringExtra("group");
        if (groupJson != null) {
            // Without the extra the group stays null and searches are not limited to a group.
            group = KowsarnetServiceApi.getGson().fromJson(groupJson, Group3.class);
        }
        query = getIntent().getStringExtra("filter");
        setTitle(getSearchTitle());

        gridView = (DynamicStaggeredGridViewFooterLogo) findViewById(R.id.list_view);
        AppUtils.setGridColumns(gridView, false);
        gridView.setOnItemClickListener(NavigationUtils.postItemClickListener);
        gridView.setDynamicListAdapter(adapter);

        loadingHelper = new LoadStatePresenter(adapter, (TextView) findViewById(R.id.screen_hint),
                (ProgressBar) findViewById(R.id.pbLoading));
        adapter.addLoadStateListener(loadingHelper);

        // An empty query loads nothing until the user types one.
        loader = new PostListLoader(this, query, group);
        adapter.setLoader(loader);

        EventBus.getDefault().register(eventListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_psot, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        AppUtils.applySearchViewStyle(searchView);
        searchView.setOnQueryTextListener(queryListener);
        // Kept expanded, so the field is ready for typing as the screen opens.
        searchView.setIconifiedByDefault(false);
        searchView.setQueryHint(getString(R.string.search_posts));
        if (!StringUtils.isEmpty(query)) {
            // false sets the text without submitting it, so onQueryTextSubmit does not run for it.
            searchView.setQuery(query, false);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending Runnable keeps a delayed search from running after the screen is
        // gone.
        getHandler().removeCallbacks(searchRunnable);
        adapter.removeLoadStateListener(loadingHelper);
        loader.cancelLoad();
        EventBus.getDefault().unregister(eventListener);
    }

    private void search(String text) {
        if (StringUtils.isEmpty(text)) {
            return;
        }
        // The same loader is kept and given the new text, so the group from the intent still
        // applies; reload then fetches the list again.
        query = text;
        setTitle(getSearchTitle());
        loader.setSearch(query, group);
        adapter.reload();
    }

    /**
     * Inside a group the title is the group's name, else the screen's name.
     */
    private String getSearchTitle() {
        return group != null ? group.getName() : getString(R.string.search_posts);
    }
}
