/*
 * Lists a group's members and lets the user search them. Text typed in the SearchView schedules a
 * search on the activity's handler after a pause, and a submit searches at once. Either way the
 * search lands in a second "filtered" fragment stacked over the hidden "main" one, and collapsing
 * the search pops it again. In edit mode the role extra picks the title and goes to the main
 * fragment with the group.
 */
package ir.lanveto.kowsarnet.app;

import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.api.KowsarnetServiceApi;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.service.domain.Group3;
import ir.lanveto.kowsarnet.service.domain.OwnershipType;
import ir.lanveto.kowsarnet.util.AppUtils;

/**
 * A group's members ("group" extra, Group3 JSON) in a ManagedItemsFragment, with a search that
 * layers a filtered list over it. With "is_from_edit_group" the screen picks the group's owner or a
 * supervisor ("edit_group_person_type", an OwnershipType): a tap posts the member back to
 * EditGroupActivity and closes the screen.
 */
public class GroupMembersActivity extends BaseDrawerActivity implements MenuItemCompat.OnActionExpandListener {

    private Group3 group;
    private boolean editMode;
    private String editRole;
    /**
     * Set in onCreateOptionsMenu; searchRunnable and the search menu item read it.
     */
    private SearchView searchView;

    private SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String query) {
            // Each change restarts a 1.5 s delay; fewer than 3 characters start no search.
            getHandler().removeCallbacks(searchRunnable);
            // The length is counted after trimming, so "ab  " counts as 2 and starts nothing;
            // returning false then leaves the SearchView its default handling.
            if (query.trim().length() >= 3) {
                getHandler().postDelayed(searchRunnable, 1500);
                return true;
            }
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Cancels the delayed search so a submit does not run the same search a second time.
            getHandler().removeCallbacks(searchRunnable);
            showSearchFragment(query);
            return true;
        }
    };

    private Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            // Reads the query when it runs, not when it was posted, so it searches the latest
            // text.
            showSearchFragment(searchView.getQuery().toString());
        }
    };

    /**
     * The first search adds a "filtered" fragment over the hidden "main" one on the back stack;
     * later searches only change its filter.
     */
    private void showSearchFragment(String query) {
        FragmentManager fm = getSupportFragmentManager();
        ManagedItemsFragment fragment = (ManagedItemsFragment) fm.findFragmentByTag("filtered");
        if (fragment == null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.fragment_content, ManagedItemsFragment.newFilteredInstance(group, query), "filtered");
            ft.hide(fm.findFragmentByTag("main"));
            // Because the transaction is on the back stack, back or popBackStack removes the
            // filtered list and shows main again.
            ft.addToBackStack("filtered");
            ft.commit();
        } else {
            fragment.applyFilter(query);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_members);

        group = KowsarnetServiceApi.getGson().fromJson(getIntent().getStringExtra("group"), Group3.class);
        editMode = getIntent().getBooleanExtra("is_from_edit_group", false);
        editRole = getIntent().getStringExtra("edit_group_person_type");

        if (editMode) {
            // Any role other than Malek, or none, gets the supervisors title.
            setTitle(OwnershipType.Malek.toString().equals(editRole) ? R.string.group_owner : R.string.group_supervisors);
        } else if (group != null && group.getName() != null) {
            setTitle(group.getName());
        } else {
            setTitle(R.string.menu_group_members);
        }

        FragmentManager fm = getSupportFragmentManager();
        // After a recreation the fragment manager has restored "main", so adding it again would
        // stack a second list.
        if (fm.findFragmentByTag("main") == null) {
            fm.beginTransaction()
                    .replace(R.id.fragment_content, ManagedItemsFragment.newInstance(group, editMode, editRole), "main")
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.people_list, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        AppUtils.applySearchViewStyle(searchView);
        searchView.setOnQueryTextListener(queryListener);
        MenuItemCompat.setOnActionExpandListener(searchItem, this);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // Takes the searchable settings declared for this activity's own component.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_search) {
            // Opens the search field when the item is chosen.
            searchView.setIconified(false);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        // True lets the search item expand.
        return true;
    }

    /**
     * Closing the search goes back to the full list.
     */
    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        // A search still waiting would otherwise add the filtered list again after it is closed.
        getHandler().removeCallbacks(searchRunnable);
        searchView.post(new Runnable() {
            @Override
            public void run() {
                // Pops only if a search has added the filtered fragment, whose transaction is the
                // one put on the back stack.
                if (getSupportFragmentManager().findFragmentByTag("filtered") != null)
                    getSupportFragmentManager().popBackStack();
            }
        });
        return true;
    }
}
