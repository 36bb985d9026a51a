/*
 * Does the same refresh wiring for a DynamicStaggeredGridViewFooterLogo. A swipe registers the
 * listener with the view's adapter and reloads it. The first finish or failure event then stops
 * the spinner and unregisters the listener.
 */
package app.loading;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ir.lanveto.kowsarnet.widget.DynamicListAdapter;
import ir.lanveto.kowsarnet.widget.DynamicStaggeredGridViewFooterLogo;

public class LogoRefreshBinder {
    /**
     * The listener is only returned; the caller must attach it to the refresh layout.
     */
    public static SwipeRefreshLayout.OnRefreshListener bindRefresh(SwipeRefreshLayout refreshLayout,
                                                                   DynamicStaggeredGridViewFooterLogo logoView) {
        return new LogoRefreshListener(refreshLayout, logoView);
    }

    private static class LogoRefreshListener implements SwipeRefreshLayout.OnRefreshListener,
            DynamicListAdapter.LoadStateListener {
        private SwipeRefreshLayout refreshLayout;

        private DynamicStaggeredGridViewFooterLogo logoView;

        public LogoRefreshListener(SwipeRefreshLayout refreshLayout, DynamicStaggeredGridViewFooterLogo logoView) {
            this.logoView = logoView;
            this.refreshLayout = refreshLayout;
        }

        @Override
        public void onRefresh() {
            DynamicListAdapter adapter = logoView.getDynamicListAdapter();
            if (adapter != null) {
                // Registered before reload so the completion of this reload is delivered here.
                adapter.addLoadStateListener(this);
                adapter.reload();
            } else {
                // No adapter means no completion callback will come, so the spinner is cleared
                // immediately.
                refreshLayout.setRefreshing(false);
            }
        }

        @Override
        public void onLoadFinished() {
            refreshLayout.setRefreshing(false);
            // Unregistering on each outcome keeps the listener attached only for the refresh in
            // progress.
            logoView.getDynamicListAdapter().removeLoadStateListener(this);
        }

        @Override
        public void onLoadFailed(Object code, String message) {
            refreshLayout.setRefreshing(false);
            logoView.getDynamicListAdapter().removeLoadStateListener(this);
        }

        @Override
        public void onLoadStarted() {

        }
    }
}
