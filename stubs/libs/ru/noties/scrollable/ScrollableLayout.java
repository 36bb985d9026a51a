/*
 * Stand-in for ru.noties.scrollable.ScrollableLayout (ru.noties:scrollable, which no registry here
 * serves). A FrameLayout that scrolls its own content up by at most maxScrollY, so that a header
 * leaves the screen before the content below it (a pager of lists) scrolls by itself: a vertical
 * drag up scrolls the layout until maxScrollY; a drag down scrolls it back once the content cannot
 * scroll further up (asked through the CanScrollVerticallyDelegate). A drag that starts on the
 * draggable view always moves the layout. Flings go on with an OverScroller. The children are
 * measured maxScrollY taller than the layout, so the content still fills it when scrolled.
 */
package ru.noties.scrollable;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.OverScroller;

public class ScrollableLayout extends FrameLayout {

    private final OverScroller scroller;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;

    private int maxScrollY;
    private View draggableView;
    private CanScrollVerticallyDelegate canScrollVerticallyDelegate;
    private OnScrollChangedListener onScrollChangedListener;

    private VelocityTracker velocityTracker;
    private float downX;
    private float downY;
    private float lastY;
    private boolean downOnDraggableView;
    private boolean dragging;

    public ScrollableLayout(Context context) {
        this(context, null);
    }

    public ScrollableLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * This stub passes the XML attributes only to FrameLayout and reads none of its own, unlike
     * ru.noties:scrollable, whose layout reads its own attributes such as scrollable_maxScroll.
     * Here maxScrollY stays 0 until setMaxScrollY is called.
     */
    public ScrollableLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public void setMaxScrollY(int maxScrollY) {
        this.maxScrollY = Math.max(0, maxScrollY);
        scrollTo(0, getScrollY());
        requestLayout();
    }

    public void setDraggableView(View draggableView) {
        this.draggableView = draggableView;
    }

    public void setCanScrollVerticallyDelegate(CanScrollVerticallyDelegate delegate) {
        this.canScrollVerticallyDelegate = delegate;
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        this.onScrollChangedListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        if (mode == MeasureSpec.UNSPECIFIED || maxScrollY == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int height = MeasureSpec.getSize(heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height + maxScrollY, mode));
        setMeasuredDimension(getMeasuredWidth(), Math.min(getMeasuredHeight(), height));
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, Math.max(0, Math.min(y, maxScrollY)));
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollChangedListener != null && t != oldt) {
            onScrollChangedListener.onScrollChanged(t, oldt, maxScrollY);
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                downX = event.getX();
                downY = lastY = event.getY();
                downOnDraggableView = isOnDraggableView(event);
                dragging = false;
                trackVelocity(event, true);
                break;
            case MotionEvent.ACTION_MOVE:
                trackVelocity(event, false);
                float dy = downY - event.getY();
                if (!dragging && Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(event.getX() - downX)
                        && canScrollSelf(dy)) {
                    dragging = true;
                    lastY = event.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                recycleVelocityTracker();
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // nothing below took the touch: the layout drags itself from here on
                scroller.forceFinished(true);
                downX = event.getX();
                downY = lastY = event.getY();
                dragging = true;
                trackVelocity(event, true);
                return true;
            case MotionEvent.ACTION_MOVE:
                trackVelocity(event, false);
                if (dragging) {
                    scrollBy(0, Math.round(lastY - event.getY()));
                    lastY = event.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
                trackVelocity(event, false);
                if (dragging && velocityTracker != null) {
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    int velocity = -Math.round(velocityTracker.getYVelocity());
                    if (Math.abs(velocity) >= minFlingVelocity) {
                        scroller.fling(0, getScrollY(), 0, velocity, 0, 0, 0, maxScrollY);
                        postInvalidateOnAnimation();
                    }
                }
                dragging = false;
                recycleVelocityTracker();
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                recycleVelocityTracker();
                return true;
        }
        return super.onTouchEvent(event);
    }

    /** dy > 0: the finger moves up, the layout would scroll down its content. */
    private boolean canScrollSelf(float dy) {
        int y = getScrollY();
        if (dy > 0) {
            return y < maxScrollY;
        }
        return y > 0 && (downOnDraggableView || canScrollVerticallyDelegate == null
                || !canScrollVerticallyDelegate.canScrollVertically(-1));
    }

    private boolean isOnDraggableView(MotionEvent event) {
        if (draggableView == null || !draggableView.isShown()) {
            return false;
        }
        Rect rect = new Rect();
        return draggableView.getGlobalVisibleRect(rect) && rect.contains((int) event.getRawX(), (int) event.getRawY());
    }

    private void trackVelocity(MotionEvent event, boolean restart) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        } else if (restart) {
            velocityTracker.clear();
        }
        velocityTracker.addMovement(event);
    }

    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
}
