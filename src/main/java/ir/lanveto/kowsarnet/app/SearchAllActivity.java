/*
 * Runs a search screen where the SearchView in the options menu sends each query one of two ways.
 * A plain query goes to a PostListLoader-backed staggered grid with a SearchAllHeaderView header.
 * A query starting with '#' goes to a HashTagSearchTask, whose results become cards in a header
 * container. Queries come from typing, submitting, the data URI's "q" parameter or a
 * "search_query" extra; the last two are applied once the menu exists. Adapter load states are
 * broadcast on EventBus, and this activity's own listener counts them to decide when to show a
 * no-result hint.
 */
package ir.lanveto.kowsarnet.app;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import de.greenrobot.event.EventBus;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.content.ActionHolder2;
import ir.lanveto.kowsarnet.content.ActionMarker;
import ir.lanveto.kowsarnet.content.EventType;
import ir.lanveto.kowsarnet.content.HashTagSearchTask;
import ir.lanveto.kowsarnet.content.PostListLoader;
import ir.lanveto.kowsarnet.service.domain.ListResponse;
import ir.lanveto.kowsarnet.service.domain.Post;
import ir.lanveto.kowsarnet.service.domain.TagInfo;
import ir.lanveto.kowsarnet.service.domain.ValueCount;
import ir.lanveto.kowsarnet.util.AppUtils;
import ir.lanveto.kowsarnet.util.NavigationUtils;
import ir.lanveto.kowsarnet.view.CardViewEx;
import ir.lanveto.kowsarnet.view.MostUsedTagView;
import ir.lanveto.kowsarnet.view.PostSimpleView;
import ir.lanveto.kowsarnet.view.SearchAllHeaderView;
import ir.lanveto.kowsarnet.widget.DynamicListAdapter;
import ir.lanveto.kowsarnet.widget.DynamicStaggeredGridViewFooterLogo;

import java.util.List;
import com.koushikdutta.async.future.FutureCallback;
import app.loading.LoadStatePresenter;
import androidx.core.view.MenuItemCompat;
import androidx.cardview.widget.CardView;

/**
 * getHandler() comes from BaseDrawerActivity and schedules the delayed search; the search box only
 * exists after onCreateOptionsMenu has run.
 */
public class SearchAllActivity extends BaseDrawerActivity {

    private FrameLayout rootLayout;
    private ProgressBar loadingBar;
    private ProgressBar hashTagProgress;
    private DynamicStaggeredGridViewFooterLogo listView;
    /**
     * Its search terms are replaced on every search() call, and any pending load is cancelled in
     * onDestroy.
     */
    private PostListLoader loader;
    /**
     * Holds the URI "q" parameter until the menu is built, then holds the most recently searched
     * text.
     */
    private String query;
    private String intentQuery;
    private LoadStatePresenter adapterHelper;
    private SearchAllHeaderView headerView;
    /**
     * Created lazily on the first hashtag search and then reused; its cards are cleared at the
     * start of each hashtag search.
     */
    private LinearLayout hashTagContainer;
    private TextView hintView;
    /**
     * Set to this in onCreate and used as the Context for every view built in code.
     */
    private Context context8;
    /**
     * Null until onCreateOptionsMenu, so searchRunnable and showSearchLoading must not run before
     * the menu exists.
     */
    private SearchView searchView;


    /**
     * Every keystroke cancels the pending search, so a search runs only after typing pauses for
     * 1.5 seconds.
     */
    private SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String s) {
            // Wait for typing to pause before searching
            getHandler().removeCallbacks(searchRunnable);
            // For example, "ab" schedules nothing and returns false so SearchView keeps its
            // default handling, while " abc " trims to 3 characters and schedules a search.
            if (s.trim().length() >= 3) {
                getHandler().postDelayed(searchRunnable, 1500L);
                return true;
            }
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String s) {
            // Cancelling first stops the delayed search from repeating the query that is being
            // submitted now.
            getHandler().removeCallbacks(searchRunnable);
            showSearchLoading();
            search(s);
            return true;
        }

    };
    /**
     * Reads the box text when it runs, not when it was scheduled, so it always searches the latest
     * text.
     */
    private Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            search(searchView.getQuery().toString());
        }
    };

    /**
     * Only stores the values; onCreateOptionsMenu runs the searches, where the text is also put
     * into the box.
     */
    private void parseIntentQuery() {
        try {
            Uri u = this.getIntent().getData();
            if (u != null) {
                String scheme = u.getScheme();
                String host = u.getHost();
                // A URI with no path segment throws here before "q" is read; the exception is
                // caught and query stays unset.
                String path = u.getPathSegments().get(0);
                query = u.getQueryParameter("q");
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Read regardless of the URI, so query and intentQuery can both be set.
        Intent intent = getIntent();
        if (intent != null) {
            intentQuery = intent.getStringExtra("search_query");

        }


    }


    /**
     * Removes every '#' from the text, so "#foo#bar" is sent as "foobar", then fills
     * hashTagContainer with one card per returned tag.
     */
    private void searchHashTag(final String query) {
        try {
            setProgressVisible(true);
            String tag = query.replace("#", "");
            if (hashTagContainer == null) {
                hashTagContainer = new LinearLayout(context8);
                hashTagContainer.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                hashTagContainer.setOrientation(LinearLayout.VERTICAL);
            }
            // search() detaches the old headers first, so in normal flow the container is attached
            // only once.
            listView.addHeaderView(hashTagContainer);
            if (hashTagContainer.getChildCount() > 0) {
                hashTagContainer.removeAllViews();
            }

            new HashTagSearchTask(tag, 50).runWithCallback(context8, new FutureCallback<ListResponse<ValueCount>>() {
                @Override
                public void onCompleted(Exception e, ListResponse<ValueCount> response) {
                    if (response != null && response.isSuccess()) {
                        List<ValueCount> items = response.getItems2();
                        if (items != null && items.size() > 0) {
                            for (int i = 0; i < items.size(); i++) {
                                TagInfo tagInfo;
                                tagInfo = new TagInfo();
                                // The returned value serves as both the tag's key and its url, and
                                // the count is stored as text.
                                tagInfo.setKey(items.get(i).getValue());
                                tagInfo.setUrl(items.get(i).getValue());
                                tagInfo.setDocCount(String.valueOf(items.get(i).getCount()));
                                FrameLayout cardViewEx = new CardView(context8);
                                LinearLayout.LayoutParams lLayoutParams = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                        FrameLayout.LayoutParams.WRAP_CONTENT);
                                // Margins are in pixels: the first card gets 16 on top and later
                                // cards get 8, so neighbouring cards sit 16 apart (8 bottom plus 8
                                // top).
                                lLayoutParams.setMargins(16, i == 0 ? 16 : 8, 16, 8);
                                cardViewEx.setLayoutParams(lLayoutParams);

                                MostUsedTagView view = new MostUsedTagView(context8);
                                view.setData(tagInfo);
                                cardViewEx.addView(view);
                                hashTagContainer.addView(cardViewEx);

                            }
                        }


                    }
                    // Also reached on a failed, empty or null response, so the progress bar is
                    // hidden in each of those cases.
                    setProgressVisible(false);


                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }
    /**
     * Counts ActionMarker REMOVE events since the last search() or showSearchLoading() reset; the
     * no-result hint needs it to equal 2.
     */
    private int finishedLoads;

    /**
     * Chooses the path with isHashTag: a plain query searches posts and shows the query header,
     * while a hashtag clears the loader's terms, reloads, and then fills the tag container.
     */
    private void search(String query) {
        this.query = query;
        finishedLoads = 0;
        if (!isHashTag(query)) {
            // Both branches remove whichever header the previous search attached, so at most one
            // of the two headers stays on the list.
            if (listView.getHeaderViewsCount() > 0) {
                listView.removeHeaderView(headerView);
                listView.removeHeaderView(hashTagContainer);
            }
            loader.setSearch(this.query, null);
            resultAdapter.reload();
            if (headerView == null) {
                headerView = new SearchAllHeaderView(context8);
            }
            // The header view is built once and re-attached here on every plain search.
            listView.addHeaderView(headerView);
            headerView.setData(this.query);
        } else {
            if (listView.getHeaderViewsCount() > 0) {
                listView.removeHeaderView(headerView);
                listView.removeHeaderView(hashTagContainer);
            }
            loader.setSearch(null, null);
            resultAdapter.reload();
            searchHashTag(this.query);

        }

    }

    /**
     * Runs only on submit, not on the delayed path. Moving focus to the root layout takes it out
     * of the box so the keyboard can be hidden.
     */
    private void showSearchLoading() {
        finishedLoads = 0;
        hintView.setVisibility(View.VISIBLE);
        hintView.setText(R.string.all_search_message_loading);
        rootLayout.requestFocus();
        searchView.clearFocus();
        searchView.setFocusable(true);
        AppUtils.hideKeyboard(this);


    }

    /**
     * The keyword must be non-empty, because an empty string makes charAt(0) throw.
     */
    private boolean isHashTag(final String keyword) {
        return keyword.charAt(0) == '#';

    }

    /**
     * The adapter gets its loader before the list is bound to it. setupLoadCallbacks runs after
     * loadingBar is found because its listener uses that bar.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_all_activity);
        context8 = this;
        EventBus.getDefault().register(this.eventListener);
        hashTagProgress = findViewById(R.id.pbLoadingHashTag);
        rootLayout = (FrameLayout) findViewById(R.id.fl_root);
        hintView = (TextView) findViewById(R.id.screen_hint);
        listView = (DynamicStaggeredGridViewFooterLogo) this.findViewById(R.id.list_view);
        AppUtils.setGridColumns(this.listView, false);
        this.loader = new PostListLoader(this);
        // resultAdapter is a field initializer, so it already exists when onCreate runs.
        this.resultAdapter.setLoader(loader);

        this.adapterHelper = new LoadStatePresenter(resultAdapter, hintView);


        listView.setDynamicListAdapter(resultAdapter);

        this.listView.setOnItemClickListener(NavigationUtils.postItemClickListener);
        parseIntentQuery();
        loadingBar = (ProgressBar) this.findViewById(R.id.pbLoading);
        setupLoadCallbacks();
    }

    /**
     * If both query and intentQuery are non-empty, both are searched in turn, and intentQuery ends
     * up as the box text and the shown results.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_psot, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        AppUtils.applySearchViewStyle(searchView);
        searchView.setOnQueryTextListener(queryListener);
        searchView.setIconifiedByDefault(false);
        // Expands the view so the input field is visible at once instead of only an icon.
        searchView.setIconified(false);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // Links the box to the searchable configuration that SearchManager holds for this
        // activity.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        if (query != null && !query.equals("")) {
            searchView.setQuery(query, false);
            search(query);
        }
        if (intentQuery != null && !intentQuery.equals("")) {
            searchView.setQuery(intentQuery, false);
            search(intentQuery);
        }

        AppUtils.applySearchViewStyle(searchView);


        return true;
    }

    /**
     * Item ids come from the post id, or 0 for a missing post. Cards are reused through
     * convertView, and new ones wrap a PostSimpleView.
     */
    DynamicListAdapter resultAdapter = new DynamicListAdapter<Integer, Post>() {
        @Override
        public long getItemId(int position) {
            Post post = this.getItem(position);
            return post != null ? post.getId() : 0L;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CardViewEx cardView = null;
            if (convertView != null) {

                cardView = (CardViewEx) convertView;

            } else {
                cardView = CardViewEx.create(SearchAllActivity.this, parent, new PostSimpleView(SearchAllActivity.this));

            }

            Post post = this.getItem(position);
            if (post != null) {
                ((PostSimpleView) cardView.getContentView()).bindPost(post, true);
            } else
                this.remove(post);
            return cardView;

        }
    };

    /**
     * EventBus calls onEvent by its name and the event type. Only REMOVE markers are acted on, and
     * each one hides the hint on the UI thread before the no-result check runs.
     */
    private Object eventListener = new Object() {
        public void onEvent(final ActionMarker action) {
            switch (action.getAction()) {

                case REMOVE:
                    try {
                        finishedLoads++;

                        hintView.post(new Runnable() {
                            @Override
                            public void run() {
                                hintView.setVisibility(View.GONE);
                            }
                        });
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    try {
                        // Both the header and the post list have finished loading without results
                        if (headerView != null && resultAdapter != null && finishedLoads == 2 && !headerView.hasResults() && resultAdapter.getCount() == 0) {
                            hintView.post(new Runnable() {
                                @Override
                                public void run() {
                                    hintView.setVisibility(View.VISIBLE);
                                    hintView.setText(R.string.all_search_message_no_result);
                                }
                            });

                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }


                    break;
            }
        }
    };

    /**
     * Detaches the presenter's load-state listener and cancels any load still running.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            resultAdapter.removeLoadStateListener(adapterHelper);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        this.loader.cancelLoad();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home button behaves the same as the back button.
            case android.R.id.home:
                onBackPressed();
                return true;

            case R.id.action_search:
                // Tapping the search item expands the box again.
                searchView.setIconified(false);

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }





    /**
     * Registers again because onStop unregistered the listener; registration is made in onCreate
     * or onRestart and undone in onStop.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        EventBus.getDefault().register(eventListener);
    }

    @Override
    public void onStop() {


        // Pairs with the registration made in onCreate and onRestart.
        EventBus.getDefault().unregister(eventListener);

        super.onStop();
    }


    /**
     * Starting a load posts an ActionHolder2 REMOVE. Finishing posts ActionHolder2 ADD when
     * results exist, and failing posts ActionHolder2 REMOVE. Both finish and failure then post the
     * ActionMarker REMOVE that eventListener counts.
     */
    private void setupLoadCallbacks() {
        if (this.resultAdapter != null) {
            this.resultAdapter.addLoadStateListener(new DynamicListAdapter.LoadStateListener() {
                @Override
                public void onLoadStarted() {
                    loadingBar.setVisibility(View.VISIBLE);
                    EventBus.getDefault().post(new ActionHolder2(EventType.REMOVE));
                }

                @Override
                public void onLoadFinished() {
                    loadingBar.setVisibility(View.GONE);
                    if (resultAdapter.getCount()>0){
                        EventBus.getDefault().post(new ActionHolder2(EventType.ADD));
                    }
                    EventBus.getDefault().post(new ActionMarker(EventType.REMOVE));
                }

                @Override
                public void onLoadFailed(Object error, String message) {
                    EventBus.getDefault().post(new ActionHolder2(EventType.REMOVE));
                    loadingBar.setVisibility(View.GONE);
                    EventBus.getDefault().post(new ActionMarker(EventType.REMOVE));
                }
            });

        }
    }
    /**
     * Goes through post() because it is called from the asynchronous hashtag callback as well as
     * from the UI thread.
     */
    private void setProgressVisible(final boolean isVisible) {

        hashTagProgress.post(new Runnable() {
            @Override
            public void run() {
                hashTagProgress.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            }
        });


    }


}
