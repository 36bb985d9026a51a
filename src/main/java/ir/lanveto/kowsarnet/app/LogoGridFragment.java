/*
 * Shows pages of items from a PageLoader in a staggered grid, wrapping each cell from a ViewMaker
 * in a CardViewEx and filling the inner view through DataView.setData. Setters configure the
 * adapter, which exists from construction. onCreateView inflates the layout and connects the
 * adapter to the grid and to a LoadStatePresenter for the hint text and progress bar.
 * onDestroyView detaches that presenter and cancels the loader. There is no event subscription, so
 * the list refreshes only on reload or a factory change.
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
import ir.lanveto.kowsarnet.widget.DynamicStaggeredGridViewFooterLogo;
import ir.lanveto.kowsarnet.widget.TextViewEx;
import ir.lanveto.kowsarnet.widget.ViewMaker;

import app.loading.LoadStatePresenter;

public class LogoGridFragment<V extends View & DataView<D>, D> extends ScrollableBaseFragment {
    /**
     * getView needs viewFactory to be set before the first new cell is built.
     */
    DynamicListAdapter<Integer, D> adapter = new DynamicListAdapter<Integer, D>() {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View frameRes;

            View innerView;

            // New items are wrapped in a card; recycled ones already are
            if (convertView == null) {
                innerView = viewFactory.makeView();
                frameRes = CardViewEx.create(LogoGridFragment.this.getActivity(), parent, innerView);
            } else {
                frameRes = convertView;
                // Recycled views can only come from the branch above, so each one is a CardViewEx
                // whose content view is the factory-made cell.
                CardViewEx cardContainerRes = (CardViewEx) convertView;
                innerView = cardContainerRes.getContentView();
            }

            if (innerView != null) {
                ((DataView<D>) innerView).setData(getItem(position));
            }

            // The card, not the inner view, goes back to the grid, so the card is what gets
            // recycled later.
            return frameRes;
        }
    };
    private FrameLayout rootView;
    private DynamicStaggeredGridViewFooterLogo gridView;
    private PageLoader<ListResponse<D>> dataSource;
    private AdapterView.OnItemClickListener onItemClickListener;
    private ViewMaker<V, D> viewFactory;
    private FragmentCallback readyListener;

    private ProgressBar progressBar;
    private LoadStatePresenter loadingHelper;
    private TextViewEx reloadText;

    public LogoGridFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Uses the logo footer layout. attachToRoot is false because the fragment manager attaches
        // the view.
        rootView = (FrameLayout) inflater.inflate(R.layout.grid_list_with_loading_footer_logo, container, false);

        reloadText = (TextViewEx) rootView.findViewById(R.id.txt_reload);
        // Tapping the reload text turns load-more back on, refreshes the grid so paging resumes,
        // and hides the text.
        reloadText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.setLoadMoreEnabled(true);
                adapter.notifyDataSetChanged();
                reloadText.setVisibility(View.GONE);
            }
        });
        progressBar = (ProgressBar) rootView.findViewById(R.id.pbLoading);
        // This presenter instance is the one removed in onDestroyView, so the add and the remove
        // stay paired.
        loadingHelper = new LoadStatePresenter(adapter, (TextView) rootView.findViewById(R.id.screen_hint), progressBar);
        adapter.addLoadStateListener(loadingHelper);
        gridView = (DynamicStaggeredGridViewFooterLogo) rootView.findViewById(R.id.list_view);
        AppUtils.setGridColumns(gridView, false);
        gridView.setDynamicListAdapter(adapter);
        // Applies a click listener that was stored before the grid existed.
        if (onItemClickListener != null)
            gridView.setOnItemClickListener(onItemClickListener);

        if (readyListener != null)
            readyListener.onFragmentSelected(this);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        try {
            adapter.removeLoadStateListener(loadingHelper);
            // A null dataSource, when setDataSource was never called, throws here and is printed
            // by the catch.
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

    public LogoGridFragment<V, D> setDataSource(PageLoader<ListResponse<D>> dataSource) {
        this.dataSource = dataSource;
        // The adapter fetches its pages from this loader. The field copy lets onDestroyView cancel
        // the same loader.
        adapter.setLoader(dataSource);
        return this;
    }

    /**
     * Stored for onCreateView, and applied immediately once gridView exists.
     */
    public LogoGridFragment<V, D> setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        if (gridView != null)
            gridView.setOnItemClickListener(onItemClickListener);
        return this;
    }

    public LogoGridFragment<V, D> setViewFactory(ViewMaker<V, D> viewFactory) {
        this.viewFactory = viewFactory;
        // Reloads after every factory change so the grid is refilled through the new factory.
        adapter.reload();
        return this;
    }
}
