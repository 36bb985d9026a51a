/*
 * Hosts the people list in a code-created frame and layers a filtered list over it for searches.
 * handleIntent puts a "main" PeopleFragment in place, filtered when the intent carries a
 * "people_search" text. A search intent or the toolbar search adds a "filtered" fragment on top on
 * the back stack, and later searches only update that fragment's filter. Collapsing the search
 * pops the filtered fragment and posts a clear event. Typing is debounced by 1500 ms, while a
 * submit searches at once.
 */
package ir.lanveto.kowsarnet.app;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import de.greenrobot.event.EventBus;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.content.ActionRecord2;
import ir.lanveto.kowsarnet.content.EventType;
import ir.lanveto.kowsarnet.util.AppUtils;
import ir.lanveto.kowsarnet.util.CountlyParams;

import ly.count.android.sdk.Countly;

public class PeopleActivity extends BaseDrawerActivity
        implements MenuItemCompat.OnActionExpandListener {

    private SearchView searchView;
    /**
     * Once set from a "people_search" extra, it stays set for the rest of the activity's life, so
     * later intents still build a filtered "main" and keep the search item hidden.
     */
    private String filterText;

    private SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        public boolean onQueryTextChange(String s) {
            getHandler().removeCallbacks(searchRunnable);
            if (s.trim().length() >= 3) {
                getHandler().postDelayed(searchRunnable, 1500);
                return true;
            }

            return false;
        }

        public boolean onQueryTextSubmit(String s) {
            getHandler().removeCallbacks(searchRunnable);
            showSearchFragment(s);

            return true;
        }
    };

    /**
     * Reads the query at run time, so only the latest text is searched after the debounce.
     */
    private Runnable searchRunnable = new Runnable() {
        public void run() {
            showSearchFragment(searchView.getQuery().toString());
        }
    };

    /**
     * The first search adds "filtered" on top of "main", hides "main" and records the change on
     * the back stack, so going back pops it and shows "main" again. Later searches reuse the
     * existing fragment and only change its filter.
     */
    private void showSearchFragment(String query) {
        FragmentManager fm = getSupportFragmentManager();
        PeopleFragment fragment = (PeopleFragment) fm.findFragmentByTag("filtered");
        if (fragment == null) {
            PeopleFragment previous = (PeopleFragment) fm.findFragmentByTag("main");
            PeopleFragment newFragment = PeopleFragment.newFilteredInstance(query);
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.fragment_content, newFragment, "filtered");
            // "main" is missing when the activity was first started by a search intent.
            if (previous != null) {
                ft.hide(previous);
            }
            ft.addToBackStack("filtered");
            ft.commit();
        } else {
            fragment.setFilter(query);
        }
    }

    /**
     * Posts a REMOVE ActionRecord2 with zero values on the default EventBus; it runs on every
     * non-search intent and on each search collapse.
     */
    private void postClearEvent() {
        EventBus.getDefault().post(new ActionRecord2(0L, 0f, EventType.REMOVE));
    }

    /**
     * An empty "people_search" extra is treated as absent. A search intent skips the clear event
     * and main-fragment setup. For other intents "main" is only created when missing or of another
     * type, so a new intent never replaces an existing main fragment.
     */
    private void handleIntent(Intent intent) {
        if (intent.getStringExtra("people_search") != null
                && !intent.getStringExtra("people_search").equals("")) {
            filterText = intent.getStringExtra("people_search");
            setTitle(filterText);
        }
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            showSearchFragment(query);
        } else {
            postClearEvent();

            FragmentManager fm = getSupportFragmentManager();
            Fragment fragment = fm.findFragmentByTag("main");
            if (fragment == null || !(fragment instanceof PeopleFragment)) {
                FragmentTransaction ft = fm.beginTransaction();
                if (filterText != null) {
                    ft.replace(R.id.fragment_content,
                            PeopleFragment.newFilteredInstance(filterText), "main");
                    ft.commit();
                } else {
                    ft.replace(R.id.fragment_content,
                            PeopleFragment.newInstance(), "main");
                    ft.commit();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The container is created in code and given the fragment_content id so fragment
        // transactions can target it.
        FrameLayout frame = new FrameLayout(this);
        frame.setId(R.id.fragment_content);
        setContentView(frame);

        handleIntent(getIntent());
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {

        getMenuInflater().inflate(R.menu.people_list, menu);

        // Get the search menu.
        MenuItem searchItem = menu.findItem(R.id.action_search);

        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        AppUtils.applySearchViewStyle(searchView);
        searchView.setOnQueryTextListener(queryListener);

        MenuItemCompat.setOnActionExpandListener(searchItem, this);

        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(getComponentName()));

        // With a fixed filter from the intent, the search item is hidden.
        if (filterText != null) {
            searchItem.setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem menuItem) {
        // The back press is posted to run after the collapse callback returns, and it pops only
        // when a filtered fragment exists.
        searchView.post(new Runnable() {
            @Override
            public void run() {
                FragmentManager fm = getSupportFragmentManager();
                Fragment fragment = fm.findFragmentByTag("filtered");
                if (fragment != null) {
                    onBackPressed();
                }
            }
        });

        postClearEvent();
        return true;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem menuItem) {
        // The analytics event is recorded off the main thread, with a count of 1 each time the
        // search opens.
        new Thread(new Runnable() {
            public void run() {
                Countly.sharedInstance().recordEvent(
                        getResources().getString(R.string.recommender_filter),
                        CountlyParams.getCountlyParams(PeopleActivity.this), 1);
            }
        }).start();

        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Intents delivered to a running activity go through the same handling as the starting
        // intent.
        handleIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {

        int id = item.getItemId();
        if (id == R.id.action_search) {
            searchView.setIconified(false);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
