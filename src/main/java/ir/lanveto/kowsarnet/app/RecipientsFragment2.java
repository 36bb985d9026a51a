/*
 * Lets the user pick message recipients. Chosen people show as tag views in a flow layout, and
 * candidates come from a grid of people loaded from the server and from a searchable list. Each
 * tag, grid item and list row carries its User, and findViewWithTag matches them by User.equals.
 * onCreateView adds tags for the initial recipients, starts the grid load and wires the search
 * list. Confirming from the options menu returns the tagged users as JSON under "people" with
 * RESULT_OK and finishes the activity.
 */
package ir.lanveto.kowsarnet.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.gson.reflect.TypeToken;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.content.FilteredLoader;
import ir.lanveto.kowsarnet.service.domain.ListResponse;
import ir.lanveto.kowsarnet.service.domain.User;
import ir.lanveto.kowsarnet.util.AppUtils;
import ir.lanveto.kowsarnet.view.CardViewEx;
import ir.lanveto.kowsarnet.view.PersonItemView;
import ir.lanveto.kowsarnet.view.RecipientView;
import ir.lanveto.kowsarnet.view.SearchPeopleItemView;
import ir.lanveto.kowsarnet.widget.DynamicListAdapter;
import ir.lanveto.kowsarnet.widget.DynamicStaggeredGridViewFooterLogo;

import app.api.KowsarnetServiceApi;

import java.util.ArrayList;
import java.util.List;

import org.apmem.tools.layouts.FlowLayout;
import com.koushikdutta.async.future.FutureCallback;
import org.apache.commons.lang3.StringUtils;

public class RecipientsFragment2 extends Fragment {
    /**
     * The tag view currently highlighted by tagClick. A second click on this same view removes it.
     */
    private View selectedTag = null;
    private GridView peopleGrid;
    private ViewGroup selectedLayout;
    private ProgressBar mainProgress;
    private ProgressBar loadingProgress;
    private LinearLayout rootView;
    /**
     * Parsed in loadInitialPeople and used later to pre-check grid items when the server list
     * arrives. It stays null when the JSON is null.
     */
    private List<User> initialRecipients;
    private FilteredLoader peopleLoader;
    /**
     * Adapter for the search results. Each row is a CardViewEx wrapping a SearchPeopleItemView,
     * and recycled rows are rebound to the item at their position.
     */
    private DynamicListAdapter listAdapter = new DynamicListAdapter<Integer, User>() {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CardViewEx cardView;
            // A recycled view is cast straight to CardViewEx, so every view this adapter returns
            // must be one.
            if (convertView != null) {
                cardView = ((CardViewEx) convertView);
            }
            else {
                cardView = CardViewEx.create(getActivity(), parent, new SearchPeopleItemView(getActivity()));
            }

            // Binding errors are only logged, so one bad row still returns its card instead of
            // breaking the list.
            try {
                User item = (User) getItem(position);
                if (item != null) {
                    SearchPeopleItemView itemView = (SearchPeopleItemView) cardView.getContentView();
                    itemView.setData(item);
                }
                else {
                    remove(item);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return cardView;
        }
    };
    /**
     * Stays null until the server call in loadPeople succeeds.
     */
    private SelectableItemAdapter peopleAdapter;
    /**
     * Builds one removable recipient tag. The tag object is what getSelectedPeople collects and
     * what the grid and list handlers look up, and every tag shares the tagClick listener.
     */
    private void addTag(Object tag, String text, int backgroundResId) {
        RecipientView flowView = new RecipientView(getActivity());
        ViewGroup.MarginLayoutParams fParams = new FlowLayout.LayoutParams(new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT));
        // Margins are raw pixels: 5 on the left and right, none above or below.
        fParams.setMargins(5, 0, 5, 0);
        flowView.setLayoutParams(fParams);
        flowView.setBackgroundResource(backgroundResId);
        flowView.setOnClickListener(tagClick);
        flowView.setTag(tag);
        flowView.setText(text);
        selectedLayout.addView(flowView);
    }

    private AdapterView.OnItemClickListener gridItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            PersonItemView personItem = (PersonItemView) view;
            personItem.toggle();
            User data = personItem.getData();
            // The grid checkbox drives the tags. Checking adds a tag if none exists for the User,
            // and unchecking removes the first tag whose User matches.
            if (personItem.isChecked()) {
                if (selectedLayout.findViewWithTag(data) == null) {
                    addTag(data, data.getName2(), R.drawable.people_background);
                }
            }
            else {
                selectedLayout.removeView(selectedLayout.findViewWithTag(data));
            }
        }
    };

    /**
     * Toggles the tag for the tapped search result, returns to the circle view, then flips the
     * matching grid item. toggleGridItem flips rather than sets the item, so the grid matches the
     * tag change only when both started in the same state.
     */
    public AdapterView.OnItemClickListener listItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            SearchPeopleItemView itemView = (SearchPeopleItemView) ((CardViewEx) view).getContentView();
            User user = itemView.getData();
            if (selectedLayout.findViewWithTag(user) == null) {
                addTag(user, user.getName2(), R.drawable.people_background);
            }
            else {
                selectedLayout.removeView(selectedLayout.findViewWithTag(user));
            }

            showPeopleList(false);
            toggleGridItem(user);
        }
    };

    /**
     * Deleting a tag takes two clicks. The first click highlights the tag and moves the highlight
     * off any other tag. A second click on the highlighted tag removes it and unchecks its grid
     * item. A click on the container itself only clears the highlight.
     */
    private View.OnClickListener tagClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The container has the id flow_layout_tag and is registered with this listener in
            // onCreateView, so clicks on empty space land here.
            if (view.getId() == R.id.flow_layout_tag) {
                if (selectedTag != null) {
                    ((Checkable) selectedTag).setChecked(false);
                    selectedTag = null;
                }

                return;
            }

            if (view == selectedTag) {
                selectedLayout.removeView(view);
                selectedTag = null;
                // The grid item is found through the same User tag. The lookup returns null when
                // the grid has no view for that user, and then nothing is unchecked.
                Checkable compoundButton = (Checkable) peopleGrid.findViewWithTag(view.getTag());
                if (compoundButton != null) {
                    compoundButton.setChecked(false);
                }
                return;
            }

            if (selectedTag != null) {
                ((Checkable) selectedTag).setChecked(false);
            }

            selectedTag = view;
            ((Checkable) selectedTag).setChecked(true);
        }
    };

    /**
     * Returns users in tag display order. Children whose tag is not a User are skipped, and an
     * empty layout gives an empty list.
     */
    private List<User> getSelectedPeople() {
        List<User> selectedPeople = new ArrayList<User>();
        int childCount = selectedLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = selectedLayout.getChildAt(i);
            if (childAt.getTag() instanceof User) {
                selectedPeople.add((User) childAt.getTag());
            }
        }
        return selectedPeople;
    }

    private void loadInitialPeople() {
        // Requires fragment arguments holding a parcelable Intent under "circles". Its "people"
        // extra holds the JSON list.
        Intent intent = getArguments().getParcelable("circles");
        String peopleJson = intent.getStringExtra("people");
        // The TypeToken supplies the generic ArrayList<User> type that Gson needs to build User
        // elements.
        initialRecipients = (List<User>) KowsarnetServiceApi.getGson().fromJson(peopleJson, new TypeToken<ArrayList<User>>() {
        }.getType());
        if (initialRecipients != null) {
            for (User recipien : initialRecipients) {
                addTag(recipien, recipien.getName2(), R.drawable.people_background);
            }
        }

    }

    /**
     * Returns true once the request is dispatched, not when it succeeds. The outcome is handled in
     * the callback, which hides the main progress bar in both cases.
     */
    private boolean loadPeople() {
        mainProgress.setVisibility(View.VISIBLE);

        // Getting peoples list from server
        try {
            KowsarnetServiceApi.getInstance().getItemRepliesAsync(null, true, 0, 20, new FutureCallback< ListResponse< User > >() {
                @Override
                public void onCompleted(Exception e, ListResponse< User > response) {
                    mainProgress.setVisibility(View.GONE);
                    if (e == null && response.isSuccess() && response.getResult() != null) {
                        // The grid adapter is only created here, from the response items, and the
                        // application's current activity is its context.
                        peopleAdapter = new SelectableItemAdapter(KowsarnetApplication.currentActivity, 0, response.getItems2());
                        peopleGrid.setAdapter(peopleAdapter);
                        peopleAdapter.notifyDataSetChanged();
                        // Pre-checks the initial recipients after the adapter is attached, so grid
                        // checkboxes agree with the tags added earlier.
                        peopleAdapter.setCheckedItems(initialRecipients);
                    }
                    else {
                        AppUtils.makeToast(KowsarnetApplication.currentActivity,
                                KowsarnetApplication.currentActivity.getResources().getString(R.string.connection_fail),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });
            return true;
        } catch (Exception e) {
            e.printStackTrace();

            mainProgress.setVisibility(View.GONE);

            return false;
        }
    }

    /**
     * Connects the search list to a FilteredLoader. Load start and end toggle the small progress
     * bar, and a failed load only hides it.
     */
    private void setupList() {
        DynamicStaggeredGridViewFooterLogo listView = (DynamicStaggeredGridViewFooterLogo) rootView.findViewById(R.id.list_view);
        listView.setDynamicListAdapter(listAdapter);
        listView.setOnItemClickListener(listItemClick);
        peopleLoader = new FilteredLoader(getActivity());
        listAdapter.setLoader(peopleLoader);

        loadingProgress = (ProgressBar) rootView.findViewById(R.id.pbLoading);

        if (listAdapter != null) {
            listAdapter.addLoadStateListener(new DynamicListAdapter.LoadStateListener() {
                @Override
                public void onLoadStarted() {
                    loadingProgress.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadFinished() {
                    loadingProgress.setVisibility(View.GONE);
                }

                @Override
                public void onLoadFailed(Object key, String errorMessage) {
                    loadingProgress.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * The search list and the circle view are mutually exclusive: exactly one of them is visible
     * after each call.
     */
    private void showPeopleList(boolean show) {
        if (show) {
            rootView.findViewById(R.id.people_listView).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.circle_view).setVisibility(View.GONE);
        }
        else {
            rootView.findViewById(R.id.people_listView).setVisibility(View.GONE);
            rootView.findViewById(R.id.circle_view).setVisibility(View.VISIBLE);
        }

    }

    private void toggleGridItem(User user) {
        Checkable checkable = (Checkable) peopleGrid.findViewWithTag(user);
        if (checkable != null) {
            checkable.toggle();
        }

    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        rootView = (LinearLayout) layoutInflater.inflate(R.layout.fragment_message_recipients, viewGroup, false);

        showPeopleList(false);

        mainProgress = (ProgressBar) rootView.findViewById(R.id.pbLoadingMain);
        loadingProgress = (ProgressBar) rootView.findViewById(R.id.pbLoading);

        selectedLayout = (ViewGroup) rootView.findViewById(R.id.flow_layout_tag);
        selectedLayout.setOnClickListener(tagClick);

        peopleGrid = (GridView) rootView.findViewById(R.id.people_grid_view);
        peopleGrid.setOnItemClickListener(gridItemClick);

        // Order matters here. selectedLayout must exist before addTag runs, and peopleGrid and
        // initialRecipients must be set before the asynchronous callback in loadPeople reads them.
        loadInitialPeople();

        loadPeople();
        setupList();

        setHasOptionsMenu(true);

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.action_ok) {
            // With zero tags a warning is shown and the screen stays open.
            if (getSelectedPeople().size() == 0) {
                AlertDialogs.showWarningDialogById(getActivity(), R.string.select_a_recipient);
            }
            else {
                peopleLoader.stopLoading();
                showPeopleList(false);
                Intent intent = new Intent();
                // Uses the same "people" JSON key that loadInitialPeople reads, so the result can
                // be passed back in as initial recipients.
                intent.putExtra("people", KowsarnetServiceApi.getGson().toJson(getSelectedPeople()));
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
            return true;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Reloads only when the filter changes. StringUtils.equals treats two nulls as equal, so
     * sending the same query twice makes the second call a no-op. It needs the peopleLoader
     * created in setupList, so it only works after onCreateView.
     */
    public void setSearchQuery(String query) {
        if (!StringUtils.equals(query, peopleLoader.getFilter())) {
            peopleLoader.setFilter(query);
            showPeopleList(true);
            listAdapter.reload();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }
}
