/*
 * Staggered grid with the same load-more behaviour as DynamicGridView, plus a footer loading view
 * inflated from a style attribute, fade-in item animation, an optional raw scroll-offset listener
 * and a switch to turn off overscroll. The app's DynamicListAdapter is wrapped in an
 * AlphaInAnimationAdapter before reaching the grid, while this.adapter keeps the unwrapped one for
 * item lookups and loadMore. Setting the adapter starts loading at once, and every scroll state
 * change also posts a ModeHolder(EventType.ADD) on the default EventBus.
 */
package ir.lanveto.kowsarnet.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;

import app.attrs.AttrIds;
import de.greenrobot.event.EventBus;
import ir.lanveto.kowsarnet.content.EventType;
import ir.lanveto.kowsarnet.content.ModeHolder;

public class DynamicStaggeredGridView extends com.etsy.android.grid.StaggeredGridView implements
		AbsListView.OnScrollListener {

	public static interface OnScrollChangedListener2 {
		void onScrolled(DynamicStaggeredGridView listView, int dx, int dy,int scrollX, int scrollY);
	}
	
	/**
	 * When false, overScrollBy passes zero overscroll distances.
	 */
	private boolean overScrollEnabled = true;
	private int loadMoreThreshold = 5;

	private AbsListView.OnScrollListener userScrollListener;
	private DynamicListAdapter adapter;
	private View loadingMoreView;
	private OnScrollChangedListener2 onScrollChangedListener;

	public DynamicStaggeredGridView(Context context) {
		this(context, null);
	}

	public DynamicStaggeredGridView(Context context, AttributeSet attrs) {
		this(context, attrs, ir.lanveto.kowsarnet.R.attr.gridViewStyle);
	}

	public DynamicStaggeredGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		// The first attribute of AttrIds.tintAttrs is read as a layout resource; 0 or absent means
		// no loading footer.
		TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.tintAttrs, defStyle, 0);
		 int loadingMoreViewLayout = a.getResourceId(0, 0);
		 if(loadingMoreViewLayout > 0)
		 {
			 // Inflated with this grid as parent but not attached, so it gets grid layout params;
			 // it is then added as a footer and hidden until a load starts.
			 View loadingMoreView = LayoutInflater.from(context).inflate(loadingMoreViewLayout, this, false);
			 addFooterView(loadingMoreView);
			 setLoadingMoreView(loadingMoreView);
			 loadingMoreView.setVisibility(View.GONE);
		 }
		 a.recycle();
		
		super.setOnScrollListener(this);
	}

	@Override
	public final void setAdapter(ListAdapter adapter) {
		throw new UnsupportedOperationException(
				"use setDynamicListAdatper instead!");
	}

	// The grid library counts its header and footer views through getAdapter(), so the app\'s
	// adapter is handed out under its own name.
	public DynamicListAdapter getDynamicListAdapter() {
		return adapter;
	}

	// Item click listeners take the header views off the position themselves, so items are looked
	// up in the app's adapter.
	@Override
	public Object getItemAtPosition(int position) {
		// A negative position yields null; any other position goes unchanged to the app's adapter.
		return adapter == null || position < 0 ? null : adapter.getItem(position);
	}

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
	public int computeVerticalScrollExtent() {
		return super.computeVerticalScrollExtent();
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (userScrollListener != null)
			userScrollListener.onScroll(view, firstVisibleItem,
					visibleItemCount, totalItemCount);

		if (adapter != null) {
			// With only 3 items, 0 + 3 >= -2 holds, so a list shorter than the threshold calls
			// loadMore on every scroll callback.
			if ((firstVisibleItem + visibleItemCount) >= (totalItemCount - loadMoreThreshold)) {
				adapter.loadMore(false);
			}
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		
		// The four ints are passed as new left, new top, old left and old top, in that order.
		if (onScrollChangedListener != null)
			onScrollChangedListener.onScrolled(this, l, t, oldl, oldt);
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Posted on every state change, idle included, before the caller's listener runs.
		EventBus.getDefault().post(new ModeHolder(EventType.ADD));
		if (userScrollListener != null)
			userScrollListener.onScrollStateChanged(view, scrollState);
	}

	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX,
			int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
		
		// Deltas pass through unchanged; only the distance allowed past the edge drops to 0 when
		// overscroll is off.
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, overScrollEnabled ? maxOverScrollX : 0, overScrollEnabled ? maxOverScrollY : 0, isTouchEvent);
	}

	public void setDynamicListAdapter(DynamicListAdapter adapter) {
		if (this.adapter != null)
			this.adapter.removeLoadStateListener(adapterListener);

		// The grid sees the wrapper, not the app's adapter; setAbsListView ties the fade-in
		// animation to this view.
		com.nhaarman.listviewanimations.BaseAdapterDecorator compatAdapter = new com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter(adapter);
		compatAdapter.setAbsListView(this);
		super.setAdapter(compatAdapter);
		// Keeping the unwrapped adapter lets getItemAtPosition and the load-more check work on the
		// app's data.
		this.adapter = adapter;

		if (adapter != null)
			adapter.addLoadStateListener(adapterListener);

		// A null adapter is not supported: startLoading is called without a null check.
		adapter.startLoading();
	}

	public void setLoadingMoreView(View view) {
		loadingMoreView = view;
	}
	
	public void setOnScrollChangedListener(OnScrollChangedListener2 onScrollChangedListener) {
		this.onScrollChangedListener = onScrollChangedListener;
	}
	
	@Override
	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		userScrollListener = listener;
	}

	public void setOverScrollEnabled(boolean overScrollEnabled) {
		// Takes effect on the next overScrollBy call.
		this.overScrollEnabled = overScrollEnabled;
	}

	/**
	 * Reaching either of these two methods fails with AbstractMethodError.
	 */
	protected void setSelectionInt(int position) {
		throw new AbstractMethodError();
	}

	protected int findMotionRow(int y) {
		throw new AbstractMethodError();
	}


}
