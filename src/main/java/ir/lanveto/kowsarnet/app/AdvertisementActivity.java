/*
 * Shows a staggered grid of ImageInfo cards loaded by ReportListLoader, with swipe-to-refresh, and
 * sends item taps to NavigationUtils.postItemClickListener. The adapter owns the loading. A
 * LoadStatePresenter listens to the adapter's load states, drives the hint text and progress bar,
 * and is unregistered in onDestroy.
 */
package ir.lanveto.kowsarnet.app;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.content.ReportListLoader;
import ir.lanveto.kowsarnet.service.domain.ImageInfo;
import ir.lanveto.kowsarnet.util.AppUtils;
import ir.lanveto.kowsarnet.util.NavigationUtils;
import ir.lanveto.kowsarnet.view.AdvertisementView;
import ir.lanveto.kowsarnet.view.CardViewEx;
import ir.lanveto.kowsarnet.widget.DynamicListAdapter;
import ir.lanveto.kowsarnet.widget.DynamicStaggeredGridViewFooterLogo;

import app.loading.LoadStatePresenter;
import app.loading.LogoRefreshBinder;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class AdvertisementActivity extends BaseDrawerActivity {

    private LoadStatePresenter listController;

    DynamicListAdapter<Integer, ImageInfo> adapter = new DynamicListAdapter<Integer, ImageInfo>() {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled convertView is reused as a card; otherwise a new card wrapping a fresh
            // AdvertisementView is created. The casts rely on every recycled view coming from this
            // method.
            CardViewEx cardView = convertView != null
                    ? (CardViewEx) convertView
                    : CardViewEx.create(AdvertisementActivity.this, parent, new AdvertisementView(AdvertisementActivity.this));

            AdvertisementView view = (AdvertisementView) cardView.getContentView();
            ImageInfo info = (ImageInfo) getItem(position);
            view.setData(info);

            return cardView;
        }
    };

    private DynamicStaggeredGridViewFooterLogo listView;
    private ProgressBar loadingBar;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.swipe_refresh_grid_list_footer_logo);
        listView = (DynamicStaggeredGridViewFooterLogo) findViewById(R.id.list_view);
        AppUtils.setGridColumns(listView, false);

        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeColors(getResources().getIntArray(R.array.gplus_progress_colors));
        // The binder links the swipe gesture to this list's refresh.
        swipeRefreshLayout.setOnRefreshListener(LogoRefreshBinder.bindRefresh(swipeRefreshLayout, listView));

        listView.setOnItemClickListener(NavigationUtils.postItemClickListener);
        listView.setDynamicListAdapter(adapter);

        loadingBar = (ProgressBar) findViewById(R.id.pbLoading);
        listController = new LoadStatePresenter(adapter, (TextView) findViewById(R.id.screen_hint), loadingBar);

        // The presenter is added before setLoader, so it already hears any state the adapter
        // reports once it has a loader.
        adapter.addLoadStateListener(listController);
        adapter.setLoader(new ReportListLoader(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the presenter registered in onCreate, so the adapter stops calling into this
        // screen's views.
        adapter.removeLoadStateListener(listController);
    }


}
