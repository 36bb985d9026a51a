/*
 * GridView that asks its adapter for more data as the user nears the end. It registers itself as
 * its own scroll listener, forwards events to any listener given through setOnScrollListener, and
 * calls loadMore on the DynamicListAdapter when the visible items reach within loadMoreThreshold
 * of the end. A load-state listener shows the loading view while loading and hides it on finish or
 * failure. Adapters must be set through setDynamicListAdapter, because setAdapter throws.
 */
package ir.lanveto.kowsarnet.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListAdapter;

public class DynamicGridView extends GridView implements
		AbsListView.OnScrollListener {
	/**
	 * Number of items from the end at which loading more begins.
	 */
	private int loadMoreThreshold = 5;

	private OnScrollListener userScrollListener;
	private DynamicListAdapter adapter;
	private View loadingMoreView;

	public DynamicGridView(Context context) {
		this(context, null);
	}

	public DynamicGridView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public DynamicGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Registering through super keeps this view as the real listener; the overridden
		// setOnScrollListener only stores the caller's listener for forwarding.
		super.setOnScrollListener(this);
	}

	@Override
	public final void setAdapter(ListAdapter adapter) {
		throw new UnsupportedOperationException(
				"use setDynamicListAdatper instead!");
	}

	@Override
	public DynamicListAdapter getAdapter() {
		return adapter;
	}

	/**
	 * One shared instance, so setDynamicListAdapter can remove exactly this object from the
	 * previous adapter.
	 */
	DynamicListAdapter.LoadStateListener adapterListener = new DynamicListAdapter.LoadStateListener() {

		@Override
		public void onLoadFinished() {
			if (loadingMoreView != null)
				loadingMoreView.setVisibility(GONE);
		}

		@Override
		public void onLoadStarted() {
			if (loadingMoreView != null)
				loadingMoreView.setVisibility(VISIBLE);
		}

		@Override
		public void onLoadFailed(Object data, String error) {
			if (loadingMoreView != null)
				loadingMoreView.setVisibility(GONE);
		}
	};

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (userScrollListener != null)
			userScrollListener.onScroll(view, firstVisibleItem,
					visibleItemCount, totalItemCount);

		if (adapter != null) {
			// With 20 items, first visible 10 and 6 visible, 16 >= 15 calls loadMore(false); this
			// runs on every scroll callback that meets the test, and this method does no check of
			// its own for a load already running.
			if ((firstVisibleItem + visibleItemCount) >= (totalItemCount - loadMoreThreshold)) {
				adapter.loadMore(false);
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (userScrollListener != null)
			userScrollListener.onScrollStateChanged(view, scrollState);
	}

	public void setDynamicListAdapter(DynamicListAdapter adapter) {
		// Detaching from the old adapter first stops it from toggling this grid's loading view
		// after a swap; a null adapter is accepted and just empties the grid.
		if (this.adapter != null)
			this.adapter.removeLoadStateListener(adapterListener);

		super.setAdapter(adapter);
		this.adapter = adapter;

		if (adapter != null)
			adapter.addLoadStateListener(adapterListener);
	}

	public void setLoadingMoreView(View view) {
		// The view is only shown and hidden here; adding it to the layout is left to the caller.
		loadingMoreView = view;
	}

	@Override
	public void setOnScrollListener(OnScrollListener listener) {
		userScrollListener = listener;
	}

}
