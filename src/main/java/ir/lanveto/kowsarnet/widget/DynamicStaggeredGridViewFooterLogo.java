/*
 * Staggered grid that pages data from a DynamicListAdapter: as scrolling nears the end it asks the
 * adapter for more, and a footer view is shown or hidden from the adapter's load-state callbacks.
 * The grid installs itself as its own scroll listener in the constructor and forwards each event
 * to a listener stored through setOnScrollListener, so an outside listener never replaces the
 * paging check. The footer is added only when the styled attribute at index 0 resolves to a
 * resource. The adapter, the listeners and the footer are kept in fields that the scroll and load
 * callbacks share.
 */
package ir.lanveto.kowsarnet.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.content.EventType;
import ir.lanveto.kowsarnet.content.ModeHolder;

public class DynamicStaggeredGridViewFooterLogo extends com.etsy.android.grid.StaggeredGridView implements AbsListView.OnScrollListener {

    private Context context;

    public static interface OnScrollChangedListener2 {
        void onScrollChanged(DynamicStaggeredGridViewFooterLogo view, int x, int y, int oldX, int oldY);
    }

    private DynamicListAdapter dynamicAdapter;
    private OnScrollListener scrollListener;
    private OnScrollChangedListener2 scrollChangedListener;
    /**
     * Footer toggled by adapterObserver; it stays null when no footer was added, and every
     * callback checks for that before touching it.
     */
    private View loadingMoreView;

    /**
     * Readable only between obtainStyledAttributes and recycle in the constructor, which is the
     * window in which addLoadingView reads it.
     */
    private TypedArray styledAttributes;

    /**
     * When false, overScrollBy passes zero overscroll distances to the base class.
     */
    private boolean overScrollEnabled = true;
    // number of items before the end at which the next page is requested
    private int prefetchThreshold = 5;

    public DynamicStaggeredGridViewFooterLogo(Context context) {
        this(context, null);
    }

    public DynamicStaggeredGridViewFooterLogo(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.gridViewStyle);
    }

    @Override
    public int computeVerticalScrollExtent() {
        return super.computeVerticalScrollExtent();
    }

    public DynamicStaggeredGridViewFooterLogo(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;


        // Resolved with defStyle, so the attribute can come from the theme's grid style as well as
        // from the layout XML.
        styledAttributes = context.obtainStyledAttributes(attrs, app.attrs.AttrIds.tintAttrs, defStyle, 0);


        // Must run before recycle() below, because addLoadingView reads styledAttributes.
        addLoadingView();

        styledAttributes.recycle();

        // Going through super makes this class the real listener; the overridden
        // setOnScrollListener only stores the outside listener, so later calls cannot remove the
        // paging check in onScroll.
        super.setOnScrollListener(this);
    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }

        // Example: first 10, visible 6, total 20 gives 16 >= 15, so the next page is requested;
        // with first 4 it is 10 < 15 and nothing happens. The request repeats on each scroll event
        // while the condition holds.
        if (dynamicAdapter != null
                && (firstVisibleItem + visibleItemCount >= totalItemCount - prefetchThreshold)) {
            dynamicAdapter.loadMore(false);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollChangedListener != null) {
            scrollChangedListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // posts an ADD event on the event bus on every scroll state change
        de.greenrobot.event.EventBus.getDefault().post(new ModeHolder(EventType.ADD));
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // With overscroll disabled the maximum distances become zero, so content can reach the
        // edge but not be pulled past it.
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                overScrollEnabled ? maxOverScrollX : 0,
                overScrollEnabled ? maxOverScrollY : 0, isTouchEvent);
    }

    @Override
    public final void setAdapter(ListAdapter adapter) {
        // Final and throwing, so every adapter must come through setDynamicListAdapter, which
        // reaches the base class through super.setAdapter.
        throw new UnsupportedOperationException("use setDynamicListAdatper instead!");
    }

    /**
     * Keeps the footer in step with the current adapter's loads: hidden when a load finishes or
     * fails, and shown on start only when the adapter already holds items, so the first load of an
     * empty list shows no footer.
     */
    DynamicListAdapter.LoadStateListener adapterObserver = new DynamicListAdapter.LoadStateListener() {
        @Override
        public void onLoadFinished() {
            if (loadingMoreView != null) {
                loadingMoreView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onLoadStarted() {
            if (loadingMoreView != null) {
                if (dynamicAdapter.getCount() > 0) {
                    loadingMoreView.setVisibility(View.VISIBLE);
                } else {
                    loadingMoreView.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onLoadFailed(Object data, String code) {
            if (loadingMoreView != null) {
                loadingMoreView.setVisibility(View.GONE);
            }
        }
    };

    public void setDynamicListAdapter(DynamicListAdapter dynamicAdapter) {

        // Detach from the old adapter first so its later callbacks no longer toggle this footer.
        if (this.dynamicAdapter != null) {
            this.dynamicAdapter.removeLoadStateListener(adapterObserver);
        }
        super.setAdapter(dynamicAdapter);

        this.dynamicAdapter = dynamicAdapter;

        if (this.dynamicAdapter != null) {
            // Registered before startLoading so the observer sees the first onLoadStarted; a null
            // adapter leaves the grid empty and starts no load.
            this.dynamicAdapter.addLoadStateListener(adapterObserver);
            this.dynamicAdapter.startLoading();
        }
    }

    // The grid library counts its header and footer views through getAdapter(), so the app\'s
    // adapter is handed out under its own name.
    public DynamicListAdapter getDynamicListAdapter() {
        return dynamicAdapter;
    }

    // Item click listeners take the header views off the position themselves, so items are looked
    // up in the app's adapter.
    @Override
    public Object getItemAtPosition(int position) {
        // A missing adapter or a negative position gives null instead of an exception.
        return dynamicAdapter == null || position < 0 ? null : dynamicAdapter.getItem(position);
    }

    public void setLoadingMoreView(View loadingMoreView) {
        this.loadingMoreView = loadingMoreView;
    }

    public void setOnScrollChangedListener(OnScrollChangedListener2 listener) {
        this.scrollChangedListener = listener;
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        this.scrollListener = l;
    }

    public void setOverScrollEnabled(boolean overScrollEnabled) {
        this.overScrollEnabled = overScrollEnabled;
    }


    protected int findMotionRow(int y) {
        throw new AbstractMethodError();
    }

    protected void setSelectionInt(int position) {
        throw new AbstractMethodError();
    }


    /**
     * Inflates the footer without attaching it, adds it as a footer and hides it until a load
     * starts. It reads styledAttributes, so it only works during construction before recycle();
     * with no resource at index 0 no footer is added and loadingMoreView stays null.
     */
    public void addLoadingView() {


        final int logoResource = styledAttributes.getResourceId(0, 0);
        if (logoResource > 0) {
            View loadView = LayoutInflater.from(context).
                    inflate(R.layout.endlist_indicator, this, false);


            this.addFooterView(loadView);
            setLoadingMoreView(loadView);
            loadView.setVisibility(View.GONE);
        }

    }


}
