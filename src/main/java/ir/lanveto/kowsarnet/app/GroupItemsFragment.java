/*
 * Shows a grid of user profiles for one group, each drawn as a card holding a
 * GroupMembershipRequestView bound to that group and that profile, with rows supplied by a
 * ThreadListLoader built from the group. The group travels as JSON in the fragment arguments and
 * is decoded in onCreateView. onCreateView also picks either a footer-loading layout with a query
 * filter or a swipe-refresh layout. The adapter receives the loader only after any filter query
 * has been set on it. An event-bus listener, alive from onCreate to onDestroy, drops profiles that
 * match a REMOVE event.
 */
package ir.lanveto.kowsarnet.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import de.greenrobot.event.EventBus;

import app.api.KowsarnetServiceApi;
import app.loading.GridRefreshBinder;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.content.PositionedActionHolder;
import ir.lanveto.kowsarnet.content.ThreadListLoader;
import ir.lanveto.kowsarnet.service.domain.Group3;
import ir.lanveto.kowsarnet.service.domain.UserProfile;
import ir.lanveto.kowsarnet.util.AppUtils;
import ir.lanveto.kowsarnet.util.NavigationUtils;
import ir.lanveto.kowsarnet.view.CardViewEx;
import ir.lanveto.kowsarnet.view.GroupMembershipRequestView;
import ir.lanveto.kowsarnet.widget.DynamicListAdapter;
import ir.lanveto.kowsarnet.widget.DynamicStaggeredGridView;

import org.apache.commons.lang3.StringUtils;

import java.util.List;

public class GroupItemsFragment extends Fragment {
    FrameLayout rootLayout;
    private DynamicStaggeredGridView gridView;
    private ThreadListLoader loader;
    private boolean filtered;
    private Group3 group;
    /**
     * Reuses a recycled card when one is offered, and otherwise builds a card around a new
     * GroupMembershipRequestView. The group field is set in onCreateView, which must run before
     * rows are drawn.
     */
    DynamicListAdapter gridAdapter = new DynamicListAdapter<Integer, UserProfile>() {
        @Override
        public View getView(int index, View convertView, ViewGroup parent) {
            CardViewEx cardView;
            if (convertView != null) {
                cardView = (CardViewEx) convertView;
            } else {
                cardView = CardViewEx.create(
                        getActivity(),
                        parent,
                        new GroupMembershipRequestView(getActivity()));
            }
            // Each row is bound with both the fragment's group and its own profile.
            UserProfile m = (UserProfile) getItem(index);
            ((GroupMembershipRequestView) cardView.getContentView()).bind(group, m);
            return cardView;
        }
    };
    /**
     * The keys written here ("group", "filtered", "filter") are the ones onCreateView reads back. Only
     * instances made here accept applyFilter.
     */
    public static GroupItemsFragment newFilteredInstance(Group3 g,String filter) {
        GroupItemsFragment res = new GroupItemsFragment();
        Bundle args = new Bundle();
        args.putString("group", KowsarnetServiceApi.getGson().toJson(g));
        args.putBoolean("filtered", true);
        args.putString("filter", filter);
        res.setArguments(args);
        return res;
    }
    /**
     * No "filtered" key is written, so onCreateView falls back to false and uses the swipe-refresh layout.
     */
    public static GroupItemsFragment newInstance(Group3 g) {
        GroupItemsFragment res = new GroupItemsFragment();
        Bundle args = new Bundle();
        args.putString("group", KowsarnetServiceApi.getGson().toJson(g));
        res.setArguments(args);
        return res;
    }

    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState) {
        getActivity();
        Bundle args = getArguments();
        // The JSON is the one written by newInstance or newFilteredInstance.
        group = KowsarnetServiceApi.getGson().fromJson(args.getString("group"), Group3.class);
       if(args != null)
           filtered = args.getBoolean("filtered", false);
        // Filtered instances get the footer-loading layout, which this code never searches for a
        // swipe-refresh view. Unfiltered ones get the swipe-refresh layout.
        int resource = filtered ? R.layout.grid_list_with_loading_footer : R.layout.swipe_refresh_grid_list;
        rootLayout = (FrameLayout) inflater.inflate(resource, container, false);
        gridView = (DynamicStaggeredGridView) rootLayout.findViewById(R.id.list_view);
        AppUtils.setGridColumns(gridView, false);
        gridView.setDynamicListAdapter(gridAdapter);
        gridView.setOnItemClickListener(NavigationUtils.userItemClickListener);
        // A new loader is built each time the view is created, and onDestroyView cancels it.
        loader = new ThreadListLoader( getActivity(), group);
        if (filtered) {
            String filter = args.getString("filter");
            // The query is set on the loader here, before gridAdapter.setLoader below hands the
            // loader to the adapter.
            applyFilter(filter);
        } else {
            SwipeRefreshLayout swipeRefresh =
                    (SwipeRefreshLayout) rootLayout.findViewById(R.id.swipe_refresh_layout);
            swipeRefresh.setColorSchemeColors(getResources().getIntArray(R.array.gplus_progress_colors));
            // The refresh listener built by GridRefreshBinder links the swipe layout to this grid.
            swipeRefresh.setOnRefreshListener(GridRefreshBinder.bindRefresh(swipeRefresh, gridView));
        }
        gridAdapter.setLoader(loader);
        return rootLayout;
    }

    /**
     * Throws for a fragment built with newInstance. Sets the query and reloads only when
     * StringUtils.equals(filter, current query) is false, so repeating the same filter causes no
     * reload.
     */
    public void applyFilter(String filter) {
        if (!isFiltered()) {
            throw new RuntimeException("This type of Toc Fragment can not be filtered; please use newFilteredInstance method to create fragment!");
        }
        if (!StringUtils.equals(filter, loader.getQuery())) {
            loader.setQuery(filter);
            gridAdapter.reload();
        }
    }

    public boolean isFiltered() {
        return filtered;
    }

    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate( savedInstanceState);
        // Register for event bus events.
        EventBus.getDefault().register(eventListener);
    }

    /**
     * The loader is created in onCreateView, so this relies on onCreateView having run.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancel loading
        loader.cancelLoad();
    }

    /**
     * A single field instance is used so that the same object is passed to both register and unregister.
     */
    private Object eventListener = new Object() {
        /**
         * Handle item removal event.
         */
        @SuppressWarnings("unused")
        public void onEvent( final PositionedActionHolder event) {
            // Only REMOVE is handled. Every other action falls through and is ignored.
            switch ( event.getAction()) {
                case REMOVE:
                    try {
                        // In this EventBus style, onEvent runs on the posting thread, so the
                        // adapter change is moved to the UI thread.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                List<UserProfile> profiles = gridAdapter.getItems();
                                if(profiles != null && profiles.size() >0){
                                    for(int i=0; i<profiles.size();i++){
                                        // The event's position value is compared with each profile
                                        // id. For example, position 42 removes the profile whose
                                        // id is 42.
                                        if(profiles.get(i).getId() == event.getPosition()){
                                            gridAdapter.remove(profiles.get(i));
                                            gridAdapter.notifyDataSetChanged();
                                        }
                                    }
                                }
                            }
                        });
                    } catch ( Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * Pairs with the call in onCreate; both must keep using the same eventListener object.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stop listening to events
        EventBus.getDefault().unregister(eventListener);
    }
}
