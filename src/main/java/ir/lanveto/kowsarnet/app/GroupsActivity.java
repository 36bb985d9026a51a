/*
 * Shows the group category list inside a FrameLayout built in code, and layers a search-filtered
 * list on top of it. Each intent decides the content: a search action filters, otherwise a "main"
 * GroupCategoriesFragment is created once, pre-filtered when a group_search extra is present, and
 * a group is then selected from the intent's extras. Typed or submitted queries reach
 * filterGroups, which adds a "filtered" fragment with a back stack entry that collapsing the
 * search view pops again. The invitation count for the menu badge is fetched on menu creation, on
 * restart and on EDIT events, and the EventBus listener is registered in onCreate and unregistered
 * in onDestroy.
 */
package ir.lanveto.kowsarnet.app;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.koushikdutta.async.future.FutureCallback;

import de.greenrobot.event.EventBus;

import app.api.KowsarnetServiceApi;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.content.ActionOptionsHolder;
import ir.lanveto.kowsarnet.content.EventType;
import ir.lanveto.kowsarnet.content.ProgressHolder;
import ir.lanveto.kowsarnet.service.domain.CountResult;
import ir.lanveto.kowsarnet.util.AppUtils;
import ir.lanveto.kowsarnet.util.CountlyParams;
import ir.lanveto.kowsarnet.util.NavigationUtils;
import ir.lanveto.kowsarnet.view.GroupInventionView;

import ly.count.android.sdk.Countly;

public class GroupsActivity extends BaseDrawerActivity implements MenuItemCompat.OnActionExpandListener {

    /**
     * Holds this activity; showAddGroupDialog uses it to build the dialog and read the agreement
     * asset.
     */
    private Context context;

    /**
     * Set only when the intent carries group_filter_is_invitation, so a later intent without that
     * extra keeps the previous value; when true, the posted selection opens the invitations group
     * instead of a category.
     */
    private boolean isInvitation;

    /**
     * Assigned only for a non-empty group_search extra and never cleared; once set, the main
     * fragment is created pre-filtered and titled with it, and the search item is hidden.
     */
    private String groupSearch;

    /**
     * Latest intent given to handleIntent; the selection runnable posted there reads
     * group_category_id from it when it runs.
     */
    private Intent i;
    /**
     * Starts at 1 so that, before the first successful fetch, the invitation item opens the
     * invitations group instead of showing the zero-count toast.
     */
    private int invitationCount = 1;

    private SearchView mSearchView;
    private Menu mMenu;
    private MenuItem inventionItem;
    private MenuItem addGroupItem;
    private MenuItem groupCategoryItem;

    /**
     * Fetches the invitation count and refreshes the badge. Errors, unsuccessful results and null
     * data keep the previous count. It is posted from onCreateOptionsMenu, on restart and again on
     * every EDIT ActionOptionsHolder event.
     */
    private Runnable invitationCountRunnable = new Runnable() {
        @Override
        public void run() {
            KowsarnetServiceApi.getInstance().getVersionInfo(new FutureCallback<CountResult>() {
                @Override
                public void onCompleted(Exception e, CountResult result) {
                    if (e == null) {
                        if (result.isSuccess()) {
                            if (result.getResult() != null) {
                                invitationCount = result.getCount();
                                updateInventionCount(invitationCount);
                            }
                        }
                    }
                }
            });
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setId(R.id.fragment_content);
        // The id of this FrameLayout is the container that every fragment transaction below adds
        // to or replaces in.
        setContentView(frameLayout);

        context = this;

        try {
            getIntent().getIntExtra("param_group_category_id", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        handleIntent(getIntent());
        EventBus.getDefault().register(eventListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the options menu from XML
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.group_list, menu);
        // Kept so updateInventionCount can reach the badge view; until this runs it is null and
        // count updates are dropped.
        mMenu = menu;
        // Get the SearchView and set the searchable configuration
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        // The action view is cast to the androidx SearchView, so the menu XML must declare that
        // class or this throws ClassCastException.
        mSearchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);

        AppUtils.applySearchViewStyle(mSearchView);

        mSearchView.setOnQueryTextListener(queryListener);

        MenuItemCompat.setOnActionExpandListener(searchMenuItem, this);

        mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        // The list is already filtered by the group_search extra, so free search is not offered on
        // that screen.
        if (groupSearch != null) {
            searchMenuItem.setVisible(false);
        }

        inventionItem = mMenu.findItem(R.id.action_group_invention);

        // Clicks on a custom action view do not reach onOptionsItemSelected by themselves, so each
        // of these three views forwards its click to its matching item; items without an action
        // view are skipped.
        View inventionView = MenuItemCompat.getActionView(inventionItem);
        if (inventionView != null) {
            inventionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onOptionsItemSelected(inventionItem);
                }
            });
        }

        addGroupItem = mMenu.findItem(R.id.action_add_group);

        View addgroupView = MenuItemCompat.getActionView(addGroupItem);
        if (addgroupView != null) {
            addgroupView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onOptionsItemSelected(addGroupItem);
                }
            });
        }

        groupCategoryItem = mMenu.findItem(R.id.action_group_category);

        View groupCategoryView = MenuItemCompat.getActionView(groupCategoryItem);
        if (groupCategoryView != null) {
            groupCategoryView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onOptionsItemSelected(groupCategoryItem);
                }
            });
        }

        // The count is shown on this menu's badge, so it is fetched once the menu exists.
        getHandler().post(invitationCountRunnable);
        return true;
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(eventListener);
        super.onDestroy();
    }

    private SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextSubmit(String newText) {
            // Cancels any pending debounced filter so that a submit runs exactly one filter,
            // immediately.
            getHandler().removeCallbacks(filterRunnable);
            filterGroups(newText);
            return true;
        }

        @Override
        public boolean onQueryTextChange(String query) {
            // Each keystroke drops the previous pending filter, so typing "abc" and then "abcd"
            // within 1500 ms filters once, for "abcd"; below three trimmed characters nothing is
            // scheduled.
            getHandler().removeCallbacks(filterRunnable);
            // Filter after a short pause once at least three characters are typed
            if (query.trim().length() >= 3) {
                getHandler().postDelayed(filterRunnable, 1500);
                return true;
            }
            return false;
        }
    };

    private Runnable filterRunnable = new Runnable() {

        @Override
        public void run() {
            // Reads the query when the runnable runs, not the text from when it was posted.
            filterGroups(mSearchView.getQuery().toString());
        }
    };

    /**
     * The first call adds a "filtered" fragment over "main", hides main and records a "filtered"
     * back stack entry, so Back or collapsing the search view pops it and shows main again; later
     * calls reuse the existing fragment through filterBy instead of stacking more.
     */
    private void filterGroups(String query) {
        FragmentManager fm = getSupportFragmentManager();
        GroupCategoriesFragment filtered = (GroupCategoriesFragment) fm.findFragmentByTag("filtered");
        if (filtered == null) {
            GroupCategoriesFragment main = (GroupCategoriesFragment) fm.findFragmentByTag("main");
            filtered = GroupCategoriesFragment.newFilteredInstance(query);
            FragmentTransaction t = fm.beginTransaction();
            t.add(R.id.fragment_content, filtered, "filtered");
            if (main != null) {
                t.hide(main);
            }
            t.addToBackStack("filtered");
            t.commit();
        } else {
            filtered.filterBy(query);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_add_group:
                showAddGroupDialog();
                return true;
            case R.id.action_group_category:
                NavigationUtils.showGroupsCategory(this);
                return true;
            case R.id.action_group_invention:
                // Uses the last fetched count; a count of 0 or less shows a toast instead of
                // opening invitations.
                if (invitationCount > 0)
                    GroupCategoriesFragment.selectGroup("invitations");
                else
                    AppUtils.showLongToastRes(this, R.string.groups_invention_count_msg_zero).show();
                return true;
            case R.id.action_search:
                // Opens the search field for typing.
                mSearchView.setIconified(false);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void showAddGroupDialog() {
        new AgreementDialog(context, NavigationUtils
                .readAsset(context, "text/add_group_agreemnet.txt")).show();
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        // The pop is posted so it runs on a later turn of the message loop rather than inside the
        // collapse callback, and only when a filtered fragment exists, because onBackPressed with
        // nothing filtered would leave the activity.
        mSearchView.post(new Runnable() {

            @Override
            public void run() {
                if (getSupportFragmentManager().findFragmentByTag("filtered") != null) {
                    onBackPressed();
                }
            }
        });
        postGroupChangeEvent();
        return true;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        // The analytics event is recorded on a new thread so the expand callback does not wait on
        // it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Countly.sharedInstance().recordEvent(getResources()
                        .getString(R.string.group_filter), CountlyParams
                        .getCountlyParams(GroupsActivity.this), 1);
            }
        }).start();
        return true;
    }

    /**
     * Sends a REMOVE ProgressHolder with both values 0 to the EventBus subscribers; it goes out on
     * collapse and for each non-search intent.
     */
    private void postGroupChangeEvent() {
        EventBus.getDefault().post(
                new ProgressHolder(0, 0, EventType.REMOVE));
    }

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        handleIntent(intent);
    }

    /**
     * Runs for the launching intent and again for each intent delivered through onNewIntent.
     */
    private void handleIntent(Intent intent) {
        i = intent;

        // An empty group_search string is ignored, so groupSearch keeps its previous value.
        if (i.getStringExtra("group_search") != null)
            if (!this.i.getStringExtra("group_search").equals("")) {
                groupSearch = this.i.getStringExtra("group_search");
            }

        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            filterGroups(query);
        } else {
            postGroupChangeEvent();
            FragmentManager fm = getSupportFragmentManager();
            Fragment main = fm.findFragmentByTag("main");
            // A main fragment is created only when none of the right type is tagged "main", so a
            // repeated intent neither rebuilds the list nor applies a new group_search.
            if (!(main != null && main instanceof GroupCategoriesFragment)) {
                FragmentTransaction t = fm.beginTransaction();
                if (groupSearch != null) {
                    t.replace(R.id.fragment_content, GroupCategoriesFragment.newFilteredInstance(groupSearch), "main");
                    t.commit();
                    setTitle(groupSearch);
                } else {
                    t.replace(R.id.fragment_content, GroupCategoriesFragment.newInstance(), "main");
                    t.commit();
                }
            }
        }

        if (i.hasExtra("group_filter_is_invitation")) {
            isInvitation = i.getBooleanExtra("group_filter_is_invitation", false);
        }

        // Selection is posted because commit only schedules the fragment transaction;
        // group_filter_is_invitation takes precedence over group_category_id, and with neither set
        // nothing is selected.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (!isInvitation) {
                    String categoryID = i.getStringExtra("group_category_id");
                    if (categoryID != null) GroupCategoriesFragment.selectGroup(categoryID);
                } else GroupCategoriesFragment.selectGroup("invitations");
            }
        });
    }

    /**
     * EventBus finds onEvent by its name; only EDIT actions refresh the invitation count.
     */
    private Object eventListener = new Object() {

        public void onEvent(ActionOptionsHolder actionOptionsHolder) {
            switch (actionOptionsHolder.getAction()) {
                case EDIT:
                    getHandler().post(invitationCountRunnable);
                    break;
            }
        }
    };

    @Override
    protected void onRestart() {
        super.onRestart();

        getHandler().post(invitationCountRunnable);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Drops a fetch that is still waiting in the handler; a request already sent still
        // completes and may update the badge.
        getHandler().removeCallbacks(invitationCountRunnable);
    }

    /**
     * Maps the count to badge text: 0 or less clears it with null, 7 shows "7", 10 shows "10" and
     * 15 shows "10+"; nothing happens before the menu exists or when the action view is not a
     * GroupInventionView.
     */
    private void updateInventionCount(int count) {
        if (mMenu == null)
            return;

        View inventionActionView = mMenu.findItem(R.id.action_group_invention).getActionView();
        if (inventionActionView != null && inventionActionView instanceof GroupInventionView) {
            ((GroupInventionView) inventionActionView)
                    .setGroupInventionCount(count <= 0 ? null : count <= 10 ? String.valueOf(count)
                            : "10+");
        }
    }
}
