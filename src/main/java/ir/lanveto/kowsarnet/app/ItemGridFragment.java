/*
 * Shows a grid of ranking entries, each as a card holding a TopPeopleView, with rows loaded by a
 * NotificationPageLoader. A LoadStatePresenter, added as a load-state listener, drives the hint
 * text and the progress bar. Pull-to-refresh goes through LogoRefreshBinder. Tapping an entry
 * opens the profile of that entry's person. An event-bus listener, registered in onCreate and
 * removed in onDestroy, swaps the edited user into matching entries when an EDIT CircleEvent
 * arrives.
 */
package ir.lanveto.kowsarnet.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.etsy.android.grid.StaggeredGridView;

import de.greenrobot.event.EventBus;

import app.loading.LoadStatePresenter;
import app.loading.LogoRefreshBinder;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.content.CircleEvent;
import ir.lanveto.kowsarnet.content.NotificationPageLoader;
import ir.lanveto.kowsarnet.service.domain.RankingEntry;
import ir.lanveto.kowsarnet.service.domain.User;
import ir.lanveto.kowsarnet.util.AppUtils;
import ir.lanveto.kowsarnet.util.NavigationUtils;
import ir.lanveto.kowsarnet.view.CardViewEx;
import ir.lanveto.kowsarnet.view.TopPeopleView;
import ir.lanveto.kowsarnet.widget.DynamicListAdapter;
import ir.lanveto.kowsarnet.widget.DynamicStaggeredGridViewFooterLogo;

import java.util.List;

public class ItemGridFragment extends Fragment {
    FrameLayout rootLayout;
    private NotificationPageLoader loader;
    private DynamicStaggeredGridViewFooterLogo gridView;
    private LoadStatePresenter emptyStateHelper;
    private ProgressBar progressBar;
    /**
     * Reuses a recycled card when one is offered. If setData throws, the exception is printed, and
     * a recycled card keeps whatever it showed before.
     */
    DynamicListAdapter gridAdapter = new DynamicListAdapter<Integer, RankingEntry>() {
        @Override
        public View getView(int index, View convertView, ViewGroup parent) {
            CardViewEx cardView;
            if (convertView != null) {
                cardView = (CardViewEx) convertView;
            } else {
                cardView = CardViewEx.create(
                        getActivity(),
                        parent,
                        new TopPeopleView(getActivity()));
            }
            try {
                ((TopPeopleView) cardView.getContentView()).setData((RankingEntry) getItem(index));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return cardView;
        }
    };

    /**
     * The Bundle stays empty; onCreateView reads no arguments.
     */
    public static ItemGridFragment newInstance() {
        ItemGridFragment res = new ItemGridFragment();
        Bundle args = new Bundle();
        res.setArguments(args);
        return res;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int resource = R.layout.swipe_refresh_grid_list_footer_logo;
        rootLayout = (FrameLayout) inflater.inflate(resource, container, false);
        progressBar = (ProgressBar) rootLayout.findViewById(R.id.pbLoading);
        // The presenter is given the adapter, the screen_hint text view and the progress bar.
        emptyStateHelper = new LoadStatePresenter(gridAdapter, (TextView)
                rootLayout.findViewById(R.id.screen_hint), progressBar);
        gridAdapter.addLoadStateListener(emptyStateHelper);
        gridView = (DynamicStaggeredGridViewFooterLogo) rootLayout.findViewById(R.id.list_view);
        AppUtils.setGridColumns(gridView, false);
        gridView.setDynamicListAdapter(gridAdapter);
        gridView.setOnItemClickListener(itemClickListener);
        // A fresh loader is made on each view creation while the adapter field lives as long as
        // the fragment, so setLoader hands the adapter the new one.
        loader = new NotificationPageLoader(getActivity());
        SwipeRefreshLayout swipeRefresh =
                (SwipeRefreshLayout) rootLayout.findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setColorSchemeColors(getResources().getIntArray(R.array.gplus_progress_colors));
        swipeRefresh.setOnRefreshListener(LogoRefreshBinder.bindRefresh(swipeRefresh, gridView));
        // The loader is attached last, after the load-state listener, click listener and refresh
        // binding are in place.
        gridAdapter.setLoader(loader);
        return rootLayout;
    }

    /**
     * Item click listener implementation.
     */
    public static AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        // Static with no fragment state, so one instance can serve every grid. Header rows are
        // subtracted for ListView and StaggeredGridView parents; for example, with one header, position 3 maps
        // to item 2. Other parents use the position unchanged.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Skip header views
            position -= parent instanceof ListView
                    ? ((ListView) parent).getHeaderViewsCount()
                    : parent instanceof StaggeredGridView ? ((StaggeredGridView) parent).getHeaderViewsCount() : 0;

            // A non-RankingEntry item, a null entry or an error while opening the profile ends in
            // the catch block, and nothing opens.
            try {
                RankingEntry v = (RankingEntry) parent.getItemAtPosition(position);
                User u = v.getPerson();
                NavigationUtils.showProfile(view.getContext(), u);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Register for event bus events.
        EventBus.getDefault().register(eventListener);
    }

    @Override
    public void onDestroyView() {
        // Relies on onCreateView having created the loader.
        super.onDestroyView();
        // Cancel loading
        loader.cancelLoad();
    }

    private Object eventListener = new Object() {
        /**
         * Handle user edit event.
         */
        @SuppressWarnings("unused")
        public void onEvent(CircleEvent event) {
            // Only EDIT is handled. Other actions are ignored.
            switch (event.getAction()) {
                case EDIT:
                    try {
                        List<RankingEntry> profiles = gridAdapter.getItems();
                        if (profiles != null && profiles.size() > 0) {
                            for (int i = 0; i < profiles.size(); i++) {
                                // Entries are matched by their person's id. Every matching entry
                                // gets the event's user object and is passed to update, on the
                                // posting thread.
                                if (profiles.get(i).getPerson().getId() == event.getUser().getId()) {
                                    profiles.get(i).setPerson(event.getUser());
                                    gridAdapter.update(profiles.get(i));
                                }
                            }
                        }
                    } catch (Exception e) {
                        // An entry with no person, or an event with no user, fails here and stops
                        // the scan.
                        e.printStackTrace();
                    }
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
