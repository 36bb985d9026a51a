/*
 * Turns a swipe-to-refresh gesture into a reload of the grid's DynamicListAdapter. The listener
 * registers itself for load events and starts the reload. On finish or failure it stops the
 * spinner and unregisters, so it stays attached only while a refresh runs.
 */
package app.loading;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ir.lanveto.kowsarnet.widget.DynamicListAdapter;
import ir.lanveto.kowsarnet.widget.DynamicStaggeredGridView;

public class GridRefreshBinder {
    /**
     * The returned listener is not attached here; the caller must pass it to the layout's
     * setOnRefreshListener.
     */
    public static SwipeRefreshLayout.OnRefreshListener bindRefresh(SwipeRefreshLayout refreshLayout, DynamicStaggeredGridView gridView) {
        return new GridRefreshListener(refreshLayout, gridView);
    }

    private static class GridRefreshListener implements SwipeRefreshLayout.OnRefreshListener,
            DynamicListAdapter.LoadStateListener {
        private SwipeRefreshLayout refreshLayout;

        private DynamicStaggeredGridView gridView;

        public GridRefreshListener(SwipeRefreshLayout refreshLayout, DynamicStaggeredGridView gridView) {
            this.gridView = gridView;
            this.refreshLayout = refreshLayout;
        }

        @Override
        public void onRefresh() {
            DynamicListAdapter adapter = gridView.getDynamicListAdapter();
            if (adapter != null) {
                // Registering before reload makes sure the finish or failure event of this very
                // reload reaches the listener.
                adapter.addLoadStateListener(this);
                adapter.reload();
            } else {
                // With no adapter nothing will report completion, so the spinner is stopped at
                // once.
                refreshLayout.setRefreshing(false);
            }
        }

        @Override
        public void onLoadFinished() {
            refreshLayout.setRefreshing(false);
            gridView.getDynamicListAdapter().removeLoadStateListener(this);
        }

        @Override
        public void onLoadFailed(Object code, String message) {
            refreshLayout.setRefreshing(false);
            gridView.getDynamicListAdapter().removeLoadStateListener(this);
        }

        @Override
        public void onLoadStarted() {

        }
    }
}
