/*
 * Shows pages of items from a PageLoader in a staggered grid with a profile footer, wrapping each
 * factory-made cell in a CardViewEx and filling it through DataView.setData. Callers configure the
 * adapter through setDataSource, setViewFactory, setOnItemClickListener and setOnReadyListener.
 * onCreateView then connects the adapter to the grid and to a LoadStatePresenter that also
 * receives the reload text. Getters expose the adapter, grid, loader and root view, and
 * reloadItems lets callers refresh the list. onDestroyView null-checks before detaching the
 * presenter and cancelling the loader.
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

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.content.PageLoader;
import ir.lanveto.kowsarnet.service.domain.ListResponse;
import ir.lanveto.kowsarnet.util.AppUtils;
import ir.lanveto.kowsarnet.view.CardViewEx;
import ir.lanveto.kowsarnet.widget.DataView;
import ir.lanveto.kowsarnet.widget.DynamicListAdapter;
import ir.lanveto.kowsarnet.widget.DynamicStaggeredGridViewFooterLogoProfile;
import ir.lanveto.kowsarnet.widget.TextViewEx;
import ir.lanveto.kowsarnet.widget.ViewMaker;

import app.loading.LoadStatePresenter;

public class ProfileGridFragment<V extends View & DataView<D>, D> extends ScrollableBaseFragment {
    /**
     * viewFactory must be set before the grid requests its first new cell.
     */
    DynamicListAdapter<Integer, D> adapter = new DynamicListAdapter<Integer, D>() {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View frameRes;

            View innerView;

            // New items are wrapped in a card; recycled ones already are
            if (convertView == null) {
                innerView = viewFactory.makeView();
                frameRes = CardViewEx.create(ProfileGridFragment.this.getActivity(), parent, innerView);
            } else {
                frameRes = convertView;

                // Every recycled view was made by the card branch above, so the cast holds and
                // getContentView returns the factory-made cell.
                CardViewEx cardContainerRes = (CardViewEx) convertView;
                innerView = cardContainerRes.getContentView();
            }

            if (innerView != null) {
                ((DataView<D>) innerView).setData(getItem(position));
            }

            // The card goes back to the grid, so the card is what gets recycled.
            return frameRes;
        }
    };
    private FrameLayout rootView;
    private DynamicStaggeredGridViewFooterLogoProfile gridView;
    private PageLoader<ListResponse<D>> dataSource;
    private AdapterView.OnItemClickListener onItemClickListener;
    private ViewMaker<V, D> viewFactory;
    private FragmentCallback readyListener;

    private ProgressBar progressBar;
    private LoadStatePresenter loadingHelper;
    private TextViewEx reloadText;

    public ProfileGridFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view.
        rootView = (FrameLayout) inflater.inflate(R.layout.grid_list_with_loading_footer_logo_profile, container, false);

        reloadText = (TextViewEx) rootView.findViewById(R.id.txt_reload);
        // Tapping the reload text turns load-more back on, refreshes the grid and hides the text.
        reloadText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.setLoadMoreEnabled(true);
                adapter.notifyDataSetChanged();
                reloadText.setVisibility(View.GONE);
            }
        });
        progressBar = (ProgressBar) rootView.findViewById(R.id.pbLoading);
        // Unlike the other grid fragments, this presenter is also given reloadText along with the
        // hint and progress bar. It is the same instance removed in onDestroyView.
        loadingHelper = new LoadStatePresenter(adapter, (TextView) rootView.findViewById(R.id.screen_hint), reloadText,progressBar);
        adapter.addLoadStateListener(loadingHelper);
        gridView = (DynamicStaggeredGridViewFooterLogoProfile) rootView.findViewById(R.id.list_view);
        AppUtils.setGridColumns(gridView, false);
        gridView.setDynamicListAdapter(adapter);
        if (onItemClickListener != null)
            gridView.setOnItemClickListener(onItemClickListener);

        // Fires after the grid and adapter are wired, so the callback sees a ready view. It is
        // only called if setOnReadyListener ran earlier.
        if (readyListener != null)
            readyListener.onFragmentSelected(this);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null checks let onDestroyView finish cleanup even if setDataSource was never called.
        try {
            if (adapter != null)
                adapter.removeLoadStateListener(loadingHelper);
            if(dataSource!=null)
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
    public boolean canScrollVertically(int dir) {
        // Scroll checks delegate to AppUtils with the grid and the direction.
        return AppUtils.canScrollList(gridView, dir);
    }

    public DynamicListAdapter<Integer, D> getAdapter() {
        return adapter;
    }

    /**
     * Null until onCreateView has run.
     */
    public DynamicStaggeredGridViewFooterLogoProfile getGridView() {
        return gridView;
    }

    /**
     * Returns null until setDataSource is called.
     */
    public PageLoader<ListResponse<D>> getDataSource() {
        return dataSource;
    }

    /**
     * Null until onCreateView has run.
     */
    public FrameLayout getRootView() {
        return rootView;
    }

    /**
     * Asks the adapter to reload its items.
     */
    public void reloadItems() {
        if(adapter!=null)
        adapter.reload();
    }

    public ProfileGridFragment<V, D> setDataSource(PageLoader<ListResponse<D>> dataSource) {
        this.dataSource = dataSource;
        // The adapter fetches pages from this loader. The field copy lets onDestroyView cancel it.
        adapter.setLoader(dataSource);
        return this;
    }

    /**
     * Must be set before onCreateView runs, because it is only called there.
     */
    public void setOnReadyListener(FragmentCallback onReadyListener) {
        this.readyListener =onReadyListener;
    }

    public ProfileGridFragment<V, D> setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        // The listener is stored for onCreateView and also applied at once if the grid already
        // exists.
        if (gridView != null)
            gridView.setOnItemClickListener(onItemClickListener);
        return this;
    }

    public ProfileGridFragment<V, D> setViewFactory(ViewMaker<V, D> viewFactory) {
        this.viewFactory = viewFactory;
        // Reloads after every factory change so the grid is refilled through the new factory.
        adapter.reload();
        return this;
    }
}
