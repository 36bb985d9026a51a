/*
 * Shows a group's members in a grid, each as a card holding a GroupMemberView bound to the group,
 * loaded by an ItemListLoader built from the group, which travels as JSON in the fragment
 * arguments. In edit mode, tapping a member posts an ItemTextHolder EDIT event with the user and a
 * role, then finishes the activity stored in a static field. Outside edit mode, taps go to
 * NavigationUtils.userItemClickListener. Filtered instances set a search query and use a footer
 * layout, and the others use swipe-refresh. A progress bar follows the adapter's load state, and
 * an event-bus listener applies REMOVE and EDIT changes for events whose target equals this group.
 */
package ir.lanveto.kowsarnet.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.etsy.android.grid.StaggeredGridView;

import de.greenrobot.event.EventBus;

import app.api.KowsarnetServiceApi;
import app.loading.LogoRefreshBinder;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.content.ItemActionHolder;
import ir.lanveto.kowsarnet.content.ItemListLoader;
import ir.lanveto.kowsarnet.content.ItemTextHolder;
import ir.lanveto.kowsarnet.content.EventType;
import ir.lanveto.kowsarnet.service.domain.Group3;
import ir.lanveto.kowsarnet.service.domain.OwnershipType;
import ir.lanveto.kowsarnet.service.domain.User;
import ir.lanveto.kowsarnet.util.AppUtils;
import ir.lanveto.kowsarnet.util.NavigationUtils;
import ir.lanveto.kowsarnet.view.CardViewEx;
import ir.lanveto.kowsarnet.view.GroupMemberView;
import ir.lanveto.kowsarnet.widget.DynamicListAdapter;
import ir.lanveto.kowsarnet.widget.DynamicStaggeredGridViewFooterLogo;

import org.apache.commons.lang3.StringUtils;

public class ManagedItemsFragment extends Fragment {
    FrameLayout rootLayout;
    private DynamicStaggeredGridViewFooterLogo gridView;
    private ItemListLoader loader;
    /**
     * These three are static, so all instances share them. newInstance overwrites editMode and
     * editRole, the latest onCreate or onResume sets activity, and newFilteredInstance leaves
     * editMode and editRole as they were last set. onResume puts back the two values the instance
     * was created with, so a screen resumed over another one's edit mode gets its own again.
     */
    private static boolean editMode;
    private static String editRole;
    private static Activity activity;
    /**
     * Field initializers run inside the constructor, after newInstance has already written the
     * statics, so the new instance captures them. For example, newInstance(g, true, "Malek") gives
     * ownEditMode true and ownEditRole "Malek". newFilteredInstance captures whatever values were
     * written last.
     */
    private final boolean ownEditMode = editMode;
    private final String ownEditRole = editRole;
    private boolean filtered;
    private Group3 group;
    private ProgressBar progressBar;
    /**
     * Ensures the progress listener is added only once per fragment, even if onCreateView runs
     * again with the same adapter.
     */
    private boolean loadStateListenerAdded;

    /**
     * Reuses a recycled card when one is offered, and otherwise wraps a new GroupMemberView. Each
     * row is bound with the group decoded in onCreateView.
     */
    DynamicListAdapter gridAdapter = new DynamicListAdapter<Integer, User>() {
        @Override
        public View getView(int index, View convertView, ViewGroup parent) {
            CardViewEx cardView;
            if (convertView != null) {
                cardView = (CardViewEx) convertView;
            } else {
                cardView = CardViewEx.create(
                        getActivity(),
                        parent,
                        new GroupMemberView(getActivity()));
            }
            User m = (User) getItem(index);
            ((GroupMemberView) cardView.getContentView()).bind(group, m);
            return cardView;
        }
    };

    public static ManagedItemsFragment newFilteredInstance(Group3 g, String filter) {
        ManagedItemsFragment res = new ManagedItemsFragment();
        Bundle args = new Bundle();
        args.putString("group", KowsarnetServiceApi.getGson().toJson(g));
        args.putBoolean("filtered", true);
        args.putString("filter", filter);
        res.setArguments(args);
        return res;
    }

    public static ManagedItemsFragment newInstance(Group3 g, boolean editMode, String editRole) {
        ManagedItemsFragment.editMode = editMode;
        ManagedItemsFragment.editRole = editRole;
        ManagedItemsFragment res = new ManagedItemsFragment();
        Bundle args = new Bundle();
        args.putString("group", KowsarnetServiceApi.getGson().toJson(g));
        res.setArguments(args);
        return res;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Decodes the JSON written by one of the two factory methods.
        group = KowsarnetServiceApi.getGson().fromJson(args.getString("group"), Group3.class);
        if (args != null)
            filtered = args.getBoolean("filtered", false);
        int resource = filtered ? R.layout.grid_list_with_loading_footer_logo : R.layout.swipe_refresh_grid_list_footer_logo;
        rootLayout = (FrameLayout) inflater.inflate(resource, container, false);
        gridView = (DynamicStaggeredGridViewFooterLogo) rootLayout.findViewById
                (R.id.list_view);
        AppUtils.setGridColumns(gridView, false);
        gridView.setDynamicListAdapter(gridAdapter);
        // The static editMode and editRole values chosen at view creation decide the click
        // behaviour. When editMode is true, editRole must be non-null. A role equal to
        // OwnershipType.Malek.toString() gets malekClickListener, and any other role gets
        // nazerClickListener.
        if (!editMode)
            gridView.setOnItemClickListener(NavigationUtils.userItemClickListener);
        else {
            if (editRole.equals(OwnershipType.Malek.toString()))
                gridView.setOnItemClickListener(malekClickListener);
            else
                gridView.setOnItemClickListener(nazerClickListener);
        }
        // A new loader is built on each view creation, and onDestroyView cancels it.
        loader = new ItemListLoader(getActivity(), group);
        if (filtered) {
            String filter = args.getString("filter");
            // The search query is set before gridAdapter.setLoader below hands the loader to the
            // adapter.
            applyFilter(filter);
        } else {
            SwipeRefreshLayout swipeRefresh =
                    (SwipeRefreshLayout) rootLayout.findViewById(R.id.swipe_refresh_layout);
            swipeRefresh.setColorSchemeColors(getResources().getIntArray(R.array.gplus_progress_colors));
            swipeRefresh.setOnRefreshListener(LogoRefreshBinder.bindRefresh(swipeRefresh, gridView));
        }
        gridAdapter.setLoader(loader);
        progressBar = (ProgressBar) rootLayout.findViewById(R.id.pbLoading);
        if (gridAdapter != null && !loadStateListenerAdded) {
            loadStateListenerAdded = true;
            // The callbacks read the progressBar field when they run, so after the view is
            // recreated they drive the newly found bar.
            gridAdapter.addLoadStateListener(new DynamicListAdapter.LoadStateListener() {
                @Override
                public void onLoadFinished() {
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadStarted() {
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadFailed(Object key, String message) {
                    progressBar.setVisibility(View.GONE);
                }
            });
        }
        return rootLayout;
    }

    /**
     * Malek item click listener implementation.
     */
    public static AdapterView.OnItemClickListener malekClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Skip header views
            position -= parent instanceof ListView
                    ? ((ListView) parent).getHeaderViewsCount()
                    : parent instanceof StaggeredGridView ? ((StaggeredGridView) parent).getHeaderViewsCount() : 0;

            try {
                User u = (User) parent.getItemAtPosition(position);
                // The event carries the tapped user with the Malek role string.
                EventBus.getDefault().post(new ItemTextHolder(u, OwnershipType.Malek.toString(), EventType.EDIT));
                // activity is the static one, so this finishes the activity of whichever instance
                // last ran onCreate or onResume. Any exception, including a cast failure, is
                // printed instead.
                activity.finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Nazer item click listener implementation.
     */
    public static AdapterView.OnItemClickListener nazerClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Skip header views
            position -= parent instanceof ListView
                    ? ((ListView) parent).getHeaderViewsCount()
                    : parent instanceof StaggeredGridView ? ((StaggeredGridView) parent).getHeaderViewsCount() : 0;

            try {
                User u = (User) parent.getItemAtPosition(position);
                // Same flow as the Malek listener, but the event carries the Nazer role string.
                EventBus.getDefault().post(new ItemTextHolder(u, OwnershipType.Nazer.toString(), EventType.EDIT));
                activity.finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Throws for an instance not built with newFilteredInstance. Reloads only when
     * StringUtils.equals(filter, current search query) is false.
     */
    public void applyFilter(String filter) {
        if (!isFiltered()) {
            throw new RuntimeException("This type of Toc Fragment can not be filtered; please use newFilteredInstance method to create fragment!");
        }
        if (!StringUtils.equals(filter, loader.getSearchQuery())) {
            loader.setSearchQuery(filter);
            gridAdapter.reload();
        }
    }

    public boolean isFiltered() {
        return filtered;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Register for event bus events.
        EventBus.getDefault().register(eventListener);

        // Each new instance overwrites the shared activity reference.
        activity = getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Puts back the values captured at construction, since another instance may have changed
        // the statics while this one was paused.
        editMode = ownEditMode;
        editRole = ownEditRole;
        activity = getActivity();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancel loading
        loader.cancelLoad();
    }

    private Object eventListener = new Object() {
        /**
         * Handle item change event.
         */
        @SuppressWarnings("unused")
        public void onEvent(final ItemActionHolder event) {
            // Check if this event is relate to group
            if (!event.getTarget().equals(group)) return;

            switch (event.getAction()) {
                // ADD causes no change in this grid.
                case ADD:
                    break;
                case REMOVE:
                    gridAdapter.remove(event.getSource());
                    gridAdapter.notifyDataSetChanged();
                    break;
                case EDIT:
                    gridAdapter.update(event.getSource());
                    gridAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stop listening to events
        EventBus.getDefault().unregister(eventListener);
    }
}
