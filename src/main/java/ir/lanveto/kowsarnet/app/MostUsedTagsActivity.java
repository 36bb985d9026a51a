/*
 * Shows a staggered grid of tag cards whose rows come from a DynamicListAdapter backed by a
 * ResultPageLoader. The adapter reports load-state changes to a LoadStatePresenter, which updates
 * a hint text and a progress bar. Swipe-to-refresh is wired to the grid through LogoRefreshBinder.
 * onCreate builds this chain, and onDestroy takes it apart by unregistering the presenter and
 * cancelling the loader.
 */
package ir.lanveto.kowsarnet.app;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.loading.LoadStatePresenter;
import app.loading.LogoRefreshBinder;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.content.ResultPageLoader;
import ir.lanveto.kowsarnet.service.domain.TagInfo;
import ir.lanveto.kowsarnet.util.AppUtils;
import ir.lanveto.kowsarnet.view.CardViewEx;
import ir.lanveto.kowsarnet.view.MostUsedTagView;
import ir.lanveto.kowsarnet.widget.DynamicListAdapter;
import ir.lanveto.kowsarnet.widget.DynamicStaggeredGridViewFooterLogo;

public class MostUsedTagsActivity extends BaseDrawerActivity {

    private Context activityContext;
    private ProgressBar progressBar;
    private LoadStatePresenter loadingHelper;

    /**
     * The adapter is built when the field is initialised, before onCreate runs. getView uses
     * activityContext, which is only set in onCreate, so no row may be requested before onCreate.
     * A recycled view is cast straight to CardViewEx, which holds as long as every view this
     * adapter returns is a card created here.
     */
    private DynamicListAdapter tagAdapter = new DynamicListAdapter<Integer, TagInfo>() {
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            CardViewEx cardView;
            if (view != null) {
                cardView = (CardViewEx) view;
            } else {
                cardView = CardViewEx.create(activityContext, viewGroup,
                        new MostUsedTagView(activityContext));
            }

            // The background is set on every bind, whether the card is new or recycled.
            cardView.setBackgroundColor(getResources().getColor(R.color.white));
            // A failed cast or setData is only printed, and the card is still returned; a recycled
            // card then keeps whatever it showed before.
            try {
                ((MostUsedTagView) cardView.getContentView()).setData((TagInfo) getItem(i));
            } catch (Exception e) {
                e.printStackTrace();
            }

            return cardView;
        }
    };

    private DynamicStaggeredGridViewFooterLogo tagList;
    private ResultPageLoader mostUsedTagsLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.swipe_refresh_grid_list_footer_logo);
        activityContext = this;

        progressBar = (ProgressBar) findViewById(R.id.pbLoading);
        // The presenter is given the adapter, the hint text and the progress bar. It only receives
        // updates after it is registered as the adapter's listener on the next line.
        loadingHelper = new LoadStatePresenter(tagAdapter,
                (TextView) findViewById(R.id.screen_hint), progressBar);
        tagAdapter.addLoadStateListener(loadingHelper);

        tagList = (DynamicStaggeredGridViewFooterLogo) findViewById(R.id.list_view);
        AppUtils.setGridColumns(tagList, false);

        SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeColors(
                getResources().getIntArray(R.array.gplus_progress_colors));
        refreshLayout.setOnRefreshListener(LogoRefreshBinder.bindRefresh(refreshLayout, tagList));

        tagList.setDynamicListAdapter(tagAdapter);
        mostUsedTagsLoader = new ResultPageLoader(this);
        tagAdapter.setLoader(mostUsedTagsLoader);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter is unregistered first so it gets no further state updates, and then any
        // running load is cancelled.
        tagAdapter.removeLoadStateListener(loadingHelper);
        mostUsedTagsLoader.cancelLoad();
    }
}
