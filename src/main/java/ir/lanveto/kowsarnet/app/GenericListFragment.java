/*
 * Shows a paged list in a staggered grid whose rows are views built by a supplied ViewMaker and
 * filled through DataView.setData. Callers set it up with chained setters (setDataSource,
 * setViewFactory, setUseCards, setItemClickListener). These write into an adapter that exists from
 * construction, so they can run before the view is created. onCreateView binds that adapter to the
 * grid and attaches two load-state listeners, the footer hint and a progress bar, along with
 * pull-to-refresh. onDestroyView detaches both listeners and cancels the current load. A view
 * factory must be set before the grid asks for rows, because getView calls makeView for every new
 * row.
 */
package ir.lanveto.kowsarnet.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.loading.LoadStatePresenter;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.content.PageLoader;
import ir.lanveto.kowsarnet.service.domain.ListResponse;
import ir.lanveto.kowsarnet.util.AppUtils;
import ir.lanveto.kowsarnet.view.CardViewEx;
import ir.lanveto.kowsarnet.widget.DataView;
import ir.lanveto.kowsarnet.widget.DynamicListAdapter;
import ir.lanveto.kowsarnet.widget.DynamicStaggeredGridViewFooterLogo;
import ir.lanveto.kowsarnet.widget.SwipeRefreshLayoutEx;
import ir.lanveto.kowsarnet.widget.ViewMaker;

import ru.noties.scrollable.CanScrollVerticallyDelegate;

/**
 * Generic list of same item types, V is the item view and D is its data
 * Using DynamicListAdapter for its belongings
 */

public class GenericListFragment<V extends View & DataView<D>,D> extends Fragment implements CanScrollVerticallyDelegate {
    /**
     * Loader behind the adapter, attached again by reloadData on each pull-to-refresh.
     */
    private PageLoader<ListResponse<D>> dataSource;
    private FrameLayout rootLayout;
    private DynamicStaggeredGridViewFooterLogo gridView;
    private LoadStatePresenter footerHelper;
    private AdapterView.OnItemClickListener itemClickListener;
    private SwipeRefreshLayoutEx swipeRefresh;
    private FragmentCallback callback;
    private ProgressBar loadingBar;
    private DynamicListAdapter.LoadStateListener loadingBarListener;

    /**
     * Tells getView whether to wrap each item view in a CardViewEx and how to unwrap a recycled
     * view, so it must match the views the grid already holds.
     */
    private boolean useCards;
    private ViewMaker<V,D> viewFactory;

    /**
     * Reattaches the same loader and notifies the grid. The refresh spinner is stopped right away
     * rather than when the load finishes.
     */
    private void reloadData(){
        adapter.setLoader(dataSource);
        adapter.notifyDataSetChanged();
        swipeRefresh.setRefreshing(false);
    }

    /**
     * getView builds a view for a new row or reuses a recycled one, then binds the item at that
     * position.
     */
    DynamicListAdapter<Integer,D> adapter = new DynamicListAdapter<Integer,D>() {
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            V view = null;
            View c = null;

            // New row: the factory builds the item view, and with cards on it is wrapped, so the
            // card is what the grid receives.
            if (convertView == null) {
                view = viewFactory.makeView();
                c = view;
                if(useCards){
                    c = CardViewEx.create(getActivity(), parent, view);
                }
            } else {
                // Recycled row: with cards, the item view is the card's content view; without
                // cards, convertView is the item view itself.
                if(useCards){
                    view = (V) ((CardViewEx) convertView).getContentView();
                    c = convertView;
                }else{
                    view = (V) convertView;
                    c = convertView;
                }
            }

            if(view!=null)
                view.setData(getItem(position));
            return c;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootLayout = (FrameLayout) inflater.inflate(R.layout.list_with_loading_footer_logo, container, false);

        // Shows load-state hints in the screen_hint text view; it is removed again in
        // onDestroyView.
        footerHelper = new LoadStatePresenter(adapter, (TextView) rootLayout.findViewById(R.id.screen_hint));
        adapter.addLoadStateListener(footerHelper);

        gridView = (DynamicStaggeredGridViewFooterLogo) rootLayout.findViewById(R.id.list_view);
        gridView.setDynamicListAdapter(adapter);
        if(itemClickListener!=null)
            gridView.setOnItemClickListener(itemClickListener);

        if (callback != null) {
            callback.onFragmentSelected(this);
        }

        // Reapplies the stored flag, which also reloads the adapter, now that the grid is
        // attached.
        setUseCards(useCards);

        swipeRefresh = rootLayout.findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadData();
            }
        });

        loadingBar = (ProgressBar) rootLayout.findViewById(R.id.pbLoading);

        if (adapter != null) {
            // Shows the progress bar while a load runs and hides it when the load finishes or
            // fails.
            loadingBarListener = new DynamicListAdapter.LoadStateListener() {
                @Override
                public void onLoadFinished() {
                    loadingBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadStarted() {
                    loadingBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadFailed(Object result, String msg) {
                    loadingBar.setVisibility(View.GONE);
                }
            };
            adapter.addLoadStateListener(loadingBarListener);
        }

        return rootLayout;
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();

        // Each cleanup step has its own try, so one failing step does not skip the rest. If
        // setDataSource was never called, cancelLoad throws on null and the catch takes it.
        try {
            adapter.removeLoadStateListener(footerHelper);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            adapter.removeLoadStateListener(loadingBarListener);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            dataSource.cancelLoad();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public boolean canScrollVertically(int i) {
        return AppUtils.canScrollList(gridView, i);
    }

    public DynamicListAdapter<Integer, D> getAdapter() {
        return adapter;
    }

    public void refreshAdapter(){
        if(adapter!=null)
            adapter.reload();
    }

    /**
     * Works before or after the view exists, because the adapter is a field set up at
     * construction.
     */
    public GenericListFragment<V,D> setDataSource(PageLoader<ListResponse<D>> dataSource) {
        this.dataSource = dataSource;
        adapter.setLoader(dataSource);
        adapter.notifyDataSetChanged();

        return this;
    }

    /**
     * Stored so that onCreateView can apply it later, and applied at once if the grid already
     * exists.
     */
    public GenericListFragment<V,D> setItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;

        if(gridView!=null)
            gridView.setOnItemClickListener(itemClickListener);

        return this;
    }

    /**
     * Reloads so that rows are rebuilt by the new factory.
     */
    public GenericListFragment<V,D> setViewFactory(ViewMaker<V, D> viewFactory) {
        this.viewFactory = viewFactory;
        adapter.reload();

        return this;
    }

    public GenericListFragment<V,D> setUseCards(boolean useCards) {
        this.useCards = useCards;
        adapter.reload();

        return this;
    }
}
