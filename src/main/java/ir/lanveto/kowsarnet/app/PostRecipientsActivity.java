/*
 * Two-tab screen for picking post recipients: a RecipientsFragment that gets the launching intent
 * under "circles", and a GroupListFragment. A search view in the action bar filters both tabs
 * through filterFragments. Typing schedules a delayed filter that each later keystroke cancels,
 * while submitting filters at once. Collapsing the search hides the recipient search and clears
 * the group filter. hasRecipients asks the recipients tab whether anything is selected.
 */
package ir.lanveto.kowsarnet.app;

import android.app.SearchManager;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import androidx.core.view.MenuItemCompat;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.util.AppUtils;
import ir.lanveto.kowsarnet.widget.PagerSlidingTabStrip;

public class PostRecipientsActivity extends BaseDrawerActivity implements MenuItemCompat.OnActionExpandListener {
    private ViewPager pager;
    private TabPagerAdapter pagerAdapter;
    private PagerSlidingTabStrip tabStrip;
    private SearchView searchView;
    /**
     * Debounces typing. "ab" only cancels the pending search, while "abc" schedules one 1500 ms
     * later. Typing "abcd" within that time cancels it and schedules a new one, so a filter runs
     * only after the user pauses. Length is counted after trimming, so " ab " counts as 2.
     */
    private SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextChange(String query) {
            getHandler().removeCallbacks(searchRunnable);

            if (query.trim().length() >= 3) {
                getHandler().postDelayed(searchRunnable, 1500);
                return true;
            }

            // Returning false leaves short queries to the SearchView's default handling.
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Any pending delayed search is dropped so submit filters exactly once, right away.
            getHandler().removeCallbacks(searchRunnable);
            filterFragments(query);
            return true;
        }

    };
    private Runnable searchRunnable = new Runnable() {

        @Override
        public void run() {
            // Reads the query when it runs, not when it was scheduled, so it always uses the
            // latest text.
            filterFragments(searchView.getQuery().toString());

        }
    };

    /**
     * Assumes the fragment manager lists the recipients fragment at index 0 and the groups
     * fragment at index 1, matching the tab order added in onCreate. The casts fail otherwise.
     */
    private void filterFragments(String query) {
        FragmentManager manager = getSupportFragmentManager();
        ((RecipientsFragment) manager.getFragments().get(0)).showSearch(true);
        ((RecipientsFragment) manager.getFragments().get(0)).onSearchQuery(query);
        ((GroupListFragment) manager.getFragments().get(1)).applyFilter(query);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("");

        setContentView(R.layout.activity_circles);

        pager = (ViewPager) findViewById(R.id.pager);
        pagerAdapter = new TabPagerAdapter(this, pager);
        Bundle args = new Bundle();
        // The entire launching intent is passed to the recipients tab as a parcelable argument.
        args.putParcelable("circles", getIntent());
        pagerAdapter.addTab(RecipientsFragment.class, R.string.recipients_fragment_title, args);
        pagerAdapter.addTab(GroupListFragment.class, R.string.groups, null);
        pager.setAdapter(pagerAdapter);

        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        tabStrip.setTypeface(AppUtils.getFont(AppUtils.FontType.TAB), Typeface.NORMAL);
        tabStrip.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_size_normal));
        tabStrip.setViewPager(pager);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Place an action bar item for searching.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.to_whome_menu, menu);
        MenuItem item = menu.findItem(R.id.action_search);

        // Registering this activity as the expand listener is what makes onMenuItemActionCollapse
        // run when the search closes.
        searchView = (SearchView) MenuItemCompat.getActionView(item);
        AppUtils.applySearchViewStyle(searchView);
        searchView.setOnQueryTextListener(queryListener);
        MenuItemCompat.setOnActionExpandListener(item, this);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // Search configuration is taken from this activity's own searchable metadata.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        return true;

    }


    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        ((RecipientsFragment) getSupportFragmentManager().getFragments()
                .get(0)).showSearch(false);
        ((GroupListFragment) getSupportFragmentManager().getFragments()
                .get(1)).applyFilter("");
        return true;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        // Returning true lets the search item expand.
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_search:
                // Opens the search field in its expanded state.
                searchView.setIconified(false);
                return true;
            case R.id.action_ok:
                // Returning false leaves the OK action unhandled here, so fragments or other
                // handlers can process it.
                return false;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    /**
     * Delegates to the recipients tab, assuming it is the first fragment in the manager.
     */
    public boolean hasRecipients() {
        return ((RecipientsFragment) getSupportFragmentManager().getFragments().get(0))
                .hasSelection();
    }


}
