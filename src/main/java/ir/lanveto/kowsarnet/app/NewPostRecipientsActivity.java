/*
 * Lets the user pick one recipient for a new post and returns it to the caller as JSON in the
 * result intent. Recipient lists (circles, groups and defaults) are parsed from the
 * "recipients_new" extra, or fetched from the server when that extra is missing or cannot be
 * parsed. They are then shown as clickable views. Any click sets selectedRecipient and goes
 * through handleSelection. A recipient of Audience.Group first loads its internal categories and
 * shows a choice dialog, and the chosen category is returned alongside it; any other recipient is
 * returned at once. A search menu item runs a server search, debounced while typing, and swaps the
 * lists for a results section until the search collapses.
 */
package ir.lanveto.kowsarnet.app;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.api.KowsarnetServiceApi;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.content.FetchPostRecipientsTask;
import ir.lanveto.kowsarnet.content.PostRecipientsTask;
import ir.lanveto.kowsarnet.content.UserListTask;
import ir.lanveto.kowsarnet.service.domain.Audience;
import ir.lanveto.kowsarnet.service.domain.BaseResponse;
import ir.lanveto.kowsarnet.service.domain.ChatGroup;
import ir.lanveto.kowsarnet.service.domain.CircleLists;
import ir.lanveto.kowsarnet.service.domain.Group;
import ir.lanveto.kowsarnet.service.domain.GroupInfo;
import ir.lanveto.kowsarnet.service.domain.ListResponse;
import ir.lanveto.kowsarnet.util.AppUtils;
import ir.lanveto.kowsarnet.view.PostRecipientsView;
import ir.lanveto.kowsarnet.view.ReceiverListAdapter;
import ir.lanveto.kowsarnet.widget.SwipeRefreshLayoutEx;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import com.koushikdutta.async.future.FutureCallback;

public class NewPostRecipientsActivity extends BaseDrawerActivity
        implements MenuItemCompat.OnActionExpandListener {

    private Context activityContext;

    private LinearLayout circleContainer;
    private LinearLayout groupContainer;
    private HorizontalScrollView scrollView;
    private SearchView searchView;
    private SwipeRefreshLayoutEx refreshLayout;

    private LinearLayout circleSection;
    private LinearLayout groupSection;
    private LinearLayout searchSection;

    /**
     * The lists are replaced wholesale by the parsed or fetched data in applyRecipients; the
     * initial empty lists only matter when the data lacks a section.
     */
    private List<ChatGroup> circleRecipients = new ArrayList<>();
    private List<ChatGroup> groupRecipients = new ArrayList<>();
    private List<ChatGroup> internalRecipients = new ArrayList<>();
    private List<ChatGroup> searchResults = new ArrayList<>();

    private CircleLists recipientsData;
    /**
     * Index into the category list of the most recent dialog choice; clearLists resets it to 0.
     */
    private int selectedIndex = 0;
    private ChatGroup selectedRecipient;
    private GroupInfo.GroupCategory selectedOption;
    /**
     * searchRecipients checks the untrimmed query length against this value, while the typing
     * listener checks the trimmed length against a literal 3.
     */
    private int minQueryLength = 3;
    private boolean refreshEnabled = false;

    private void setSectionVisibility(boolean isSearching) {
        circleSection.setVisibility(isSearching ? View.GONE : View.VISIBLE);
        groupSection.setVisibility(isSearching ? View.GONE : View.VISIBLE);
        searchSection.setVisibility(isSearching ? View.VISIBLE : View.GONE);
    }

    private void clearSearchResults() {
        searchResults.clear();
        searchSection.removeAllViews();
    }

    private void clearLists() {
        circleRecipients.clear();
        groupRecipients.clear();
        internalRecipients.clear();
        selectedIndex = 0;
        circleContainer.removeAllViews();
        groupContainer.removeAllViews();
    }

    private void handleSelection() {
        if (selectedRecipient.getType() == Audience.Group) {
            loadGroupCategories();
        } else {
            returnResult();
        }
    }

    /**
     * The refreshEnabled field gates every request: while it is false the layout stays disabled
     * whatever is passed in, and only when it is true is the argument applied.
     */
    private void setRefreshEnabled(boolean enabled) {
        if (refreshEnabled) {
            refreshLayout.setEnabled(enabled);
        } else {
            refreshLayout.setEnabled(false);
        }
    }

    /**
     * Queries shorter than minQueryLength only show a toast, with the minimum formatted into the
     * message, and nothing is cleared. Otherwise old results are cleared and the search section is
     * shown before the request starts. On a failed or empty response the section therefore stays
     * visible and empty.
     */
    private void searchRecipients(String query) {
        if (query == null || query.length() < minQueryLength) {
            AppUtils.showLongToast(activityContext, String.format(
                    getResources().getString(R.string.dialog_report_user_error_minimum),
                    String.valueOf(minQueryLength)))
                    .show();
            return;
        }

        showLoading(true);
        clearSearchResults();
        setSectionVisibility(true);

        new PostRecipientsTask(query).runWithCallback(activityContext, new FutureCallback<ListResponse<ChatGroup>>() {
            @Override
            public void onCompleted(Exception e, ListResponse<ChatGroup> response) {
                showLoading(false);
                if (response != null && response.isSuccess() && response.getResult() != null) {
                    searchResults = response.getResult();
                    showSearchResults();
                }
            }
        });
    }

    /**
     * The pinned flag is set on the recipient before serialising, so the returned JSON carries it.
     * For a non-group recipient selectedOption is still null, and Gson serialises null as the text
     * "null" in the category extra.
     */
    private void returnResult() {
        selectedRecipient.setPinned(true);
        Intent intent = new Intent();
        intent.putExtra("recipient_new",
                KowsarnetServiceApi.getGson().toJson(selectedRecipient))
                .putExtra("recipient_new_group_internal_category",
                        KowsarnetServiceApi.getGson().toJson(selectedOption));
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Categories are built only when the call succeeds with a non-empty list; otherwise nothing
     * happens and no result is returned. GroupCategory is an inner class, so each entry needs a
     * GroupInfo instance to construct it. Each entry takes one Group's id and title.
     */
    private void loadGroupCategories() {
        new UserListTask(selectedRecipient.getGroupId())
                .runWithResourceAndCallback(this, R.string.message_get_group_internal_category,
                        new FutureCallback<List<Group>>() {
                            @Override
                            public void onCompleted(Exception e, List<Group> items) {
                                if (e == null && items != null && items.size() > 0) {
                                    List<GroupInfo.GroupCategory> categories = new ArrayList<>();
                                    List<Group> groupList = new ArrayList<>(items);
                                    for (int i = 0; i < groupList.size(); i++) {
                                        GroupInfo groupInfo = new GroupInfo();
                                        categories.add(groupInfo.new GroupCategory(groupList.get(i).getId(), groupList.get(i).getTitle()));
                                    }
                                    showCategoryDialog(categories);
                                }
                            }
                        });
    }

    /**
     * On any failure recipientsData is set to null, but applyRecipients still runs, so the views
     * are rebuilt from whatever the lists currently hold.
     */
    private void loadRecipients() {
        showLoading(true);
        new FetchPostRecipientsTask().runWithCallback(activityContext,
                new FutureCallback<BaseResponse<CircleLists>>() {
                    @Override
                    public void onCompleted(Exception e, BaseResponse<CircleLists> response) {
                        showLoading(false);
                        if (response != null && response.isSuccess() && response.getResult() != null) {
                            recipientsData = response.getResult();
                        } else {
                            recipientsData = null;
                        }
                        applyRecipients();
                    }
                });
    }

    /**
     * Takes the category at selectedIndex; for example, a dialog tap at position 2 sets
     * selectedIndex to 2 and selects the third category.
     */
    private void applyCategory(List<GroupInfo.GroupCategory> categories) {
        selectedOption = categories.get(selectedIndex);
        returnResult();
    }

    /**
     * Circle and group recipients share the horizontal circle row, and only default items go into
     * groupContainer. Views are appended without clearing, so callers must clear the containers
     * first, as reload does through clearLists.
     */
    private void addRecipientViews() {
        for (ChatGroup chatGroup : circleRecipients) {
            PostRecipientsView circleView = new PostRecipientsView(activityContext);
            circleView.bind(chatGroup, false);
            circleView.setOnClickListener(view -> onCircleClick(chatGroup, view));
            circleContainer.addView(circleView);
        }

        for (ChatGroup chatGroup : groupRecipients) {
            PostRecipientsView groupView = new PostRecipientsView(activityContext);
            groupView.bind(chatGroup, false);
            groupView.setOnClickListener(view -> onGroupClick(chatGroup, view));
            circleContainer.addView(groupView);
        }

        // The scroll is posted with a delay so it runs after the newly added views have been laid
        // out; it shows the row's right end.
        scrollView.postDelayed(() -> scrollToEnd(), 100);

        for (ChatGroup chatGroup : internalRecipients) {
            PostRecipientsView groupView = new PostRecipientsView(activityContext);
            groupView.bind(chatGroup, false);
            groupView.setOnClickListener(view -> onInternalClick(chatGroup, view));
            groupContainer.addView(groupView);
        }
    }

    /**
     * A missing, null or unparseable "recipients_new" extra always falls back to fetching from the
     * server.
     */
    private void readIntentData() {
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("recipients_new")
                && extras.getString("recipients_new") != null) {
            try {
                String jsonData = extras.getString("recipients_new");
                Type type = new TypeToken<CircleLists>() {
                }.getType();
                recipientsData = new Gson().fromJson(jsonData, type);
                applyRecipients();
            } catch (Exception e) {
                loadRecipients();
            }
        } else {
            loadRecipients();
        }
    }

    private void showSearchResults() {
        for (ChatGroup chatGroup : searchResults) {
            PostRecipientsView searchView = new PostRecipientsView(activityContext);
            searchView.bind(chatGroup, true);
            searchView.setOnClickListener(view -> onSearchResultClick(chatGroup, view));
            searchSection.addView(searchView);
        }
    }

    private void bindViews() {
        circleContainer = findViewById(R.id.lnCircle);
        groupContainer = findViewById(R.id.lnGroup);
        scrollView = findViewById(R.id.hsvCircle);

        circleSection = findViewById(R.id.lnSectionCircle);
        groupSection = findViewById(R.id.lnSectionGroup);
        searchSection = findViewById(R.id.lnSectionSearch);

        refreshLayout = findViewById(R.id.swipe_refresh_layout);
        // refreshEnabled starts false, so pull-to-refresh starts disabled.
        refreshLayout.setEnabled(refreshEnabled);
        refreshLayout.setOnRefreshListener(() -> onRefresh());
    }

    private void onCircleClick(ChatGroup group, View view) {
        selectedRecipient = group;
        handleSelection();
    }

    private void onGroupClick(ChatGroup group, View view) {
        selectedRecipient = group;
        handleSelection();
    }

    private void scrollToEnd() {
        scrollView.fullScroll(View.FOCUS_RIGHT);
    }

    private void onInternalClick(ChatGroup chatGroup, View view) {
        selectedRecipient = chatGroup;
        handleSelection();
    }

    private void onSearchResultClick(ChatGroup chatGroup, View view) {
        selectedRecipient = chatGroup;
        handleSelection();
    }

    private void onRefresh() {
        reload();
    }

    /**
     * An open search is first dismissed through onBackPressed. The lists are then cleared and
     * fetched again.
     */
    private void reload() {
        // searchView is only assigned in onCreateOptionsMenu, so this relies on the menu having
        // been created.
        if (searchView.isShown()) {
            onBackPressed();
        }
        clearLists();
        loadRecipients();
    }

    /**
     * A section that is null in the data, or null data as a whole, keeps the current list rather
     * than emptying it.
     */
    private void applyRecipients() {
        if (recipientsData != null && recipientsData.getCircle() != null) {
            circleRecipients = recipientsData.getCircle();
        }
        if (recipientsData != null && recipientsData.getGroup() != null) {
            groupRecipients = recipientsData.getGroup();
        }
        if (recipientsData != null && recipientsData.getItemDefault() != null) {
            internalRecipients = recipientsData.getItemDefault();
        }
        addRecipientViews();
    }

    private void showLoading(boolean loading) {
        refreshLayout.setRefreshing(loading);
    }

    /**
     * Dialog setup errors are only printed. A tap records the position, dismisses the dialog and
     * finishes the activity through applyCategory.
     */
    private void showCategoryDialog(final List<GroupInfo.GroupCategory>
                                            categories) {
        try {
            if (categories.size() > 0) {
                final SubGroupDialog dialog = new SubGroupDialog(this,
                        R.style.Theme_Kowsarnet_Dialog_Alert);
                ReceiverListAdapter adapter = new ReceiverListAdapter(this,
                        R.layout.single_choice_view_without_radiobutton, R.id.text_view);
                adapter.setItems(categories);
                dialog.setTypeface2(AppUtils.getDefaultTypeface());

                dialog.setOnSubGroupSelectListener(new SubGroupDialog.SubGroupSelectListener() {
                    @Override
                    public void onSelected(int pos) {
                        dialog.dismiss();
                        selectedIndex = pos;
                        applyCategory(categories);
                    }
                });
                adapter.setCheckable(false);
                dialog.setAdapter2(adapter);
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every change cancels any pending search. Only a trimmed text of three or more characters
     * schedules a new one, 1500 ms later, so typing quickly sends a single request. A submit
     * cancels the pending search and searches immediately.
     */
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
            searchRecipients(s);
            return true;
        }
    };

    /**
     * Reads the search view's text when it runs, not the text at the moment it was scheduled.
     */
    private Runnable searchRunnable = new Runnable() {
        public void run() {
            searchRecipients(searchView.getQuery().toString());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_post_recipients);

        activityContext = this;

        // Views must be bound before readIntentData, because applying or loading recipients
        // touches the containers and the refresh layout.
        bindViews();
        readIntentData();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {

        getMenuInflater().inflate(R.menu.menu_recipient, menu);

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

        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem menuItem) {
        // Because setRefreshEnabled is gated by refreshEnabled, this request leaves refresh
        // disabled while that field is false.
        setRefreshEnabled(true);
        clearSearchResults();
        setSectionVisibility(false);
        return true;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem menuItem) {
        setRefreshEnabled(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {

        int id = item.getItemId();
        if (id == R.id.action_search) {
            // Opens the search field's text entry when the toolbar item is tapped.
            searchView.setIconified(false);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
