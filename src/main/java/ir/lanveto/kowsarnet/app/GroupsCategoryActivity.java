/*
 * Lists group categories as Label cards in a two-column staggered grid with pull-to-refresh. A
 * GroupItemLoader supplies the adapter, a LoadStatePresenter mirrors the adapter's load state on
 * the progress bar and hint text, and item clicks go through
 * NavigationUtils.postItemClickListener. The presenter is detached from the adapter in onDestroy.
 */
package ir.lanveto.kowsarnet.app;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.loading.LoadStatePresenter;
import app.loading.LogoRefreshBinder;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.content.GroupItemLoader;
import ir.lanveto.kowsarnet.service.domain.Label;
import ir.lanveto.kowsarnet.util.NavigationUtils;
import ir.lanveto.kowsarnet.view.CardViewEx;
import ir.lanveto.kowsarnet.view.GroupView;
import ir.lanveto.kowsarnet.widget.DynamicListAdapter;
import ir.lanveto.kowsarnet.widget.DynamicStaggeredGridViewFooterLogo;

public class GroupsCategoryActivity extends BaseDrawerActivity {

    private ProgressBar progressBar;
    private DynamicStaggeredGridViewFooterLogo gridView;
    private LoadStatePresenter loadingHelper;

    /**
     * Reuses the CardViewEx from convertView when given and otherwise wraps a new GroupView; each
     * call rebinds the card to the Label at that position.
     */
    DynamicListAdapter adapter = new DynamicListAdapter<Integer, Label>() {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final CardViewEx cardLayout;
            if (convertView != null) {
                cardLayout = (CardViewEx) convertView;
            } else {
                GroupView groupView = new GroupView(
                        GroupsCategoryActivity.this);
                cardLayout = CardViewEx.create(
                        GroupsCategoryActivity.this, parent, groupView);
            }
            GroupView groupView = (GroupView) cardLayout.getContentView();
            groupView.setData((Label) getItem(position));
            return cardLayout;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.swipe_refresh_grid_list_footer_logo);

        gridView = (DynamicStaggeredGridViewFooterLogo) findViewById(R.id.list_view);
        // Uses a fixed two columns, unlike the other grids here, which call
        // AppUtils.setGridColumns.
        gridView.setColumnCount(2);
        SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeLayout.setColorSchemeColors(getResources().getIntArray(
                R.array.gplus_progress_colors));

        // The refresh listener comes from LogoRefreshBinder, built from this swipe layout and
        // grid.
        swipeLayout.setOnRefreshListener(LogoRefreshBinder
                .bindRefresh(swipeLayout, gridView));
        gridView.setOnItemClickListener(NavigationUtils.postItemClickListener);

        gridView.setDynamicListAdapter(adapter);

        progressBar = (ProgressBar) findViewById(R.id.pbLoading);
        loadingHelper = new LoadStatePresenter(adapter,
                (TextView) findViewById(R.id.screen_hint), progressBar);

        adapter.addLoadStateListener(loadingHelper);

        adapter.setLoader(new GroupItemLoader(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching stops the presenter from receiving adapter load states after the activity is
        // destroyed.
        adapter.removeLoadStateListener(loadingHelper);
    }
}
