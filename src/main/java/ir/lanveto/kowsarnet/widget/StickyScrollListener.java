package ir.lanveto.kowsarnet.widget;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.AbsListView;

import com.etiennelawlor.quickreturn.library.enums.QuickReturnViewType;

/**
 * Quick return for a list: as the list scrolls down, its header (a toolbar above the list) slides
 * up out of sight and its floating view (a button over the list's bottom) slides down out of
 * sight; as soon as it scrolls back up they slide back in, by as much as the list moved. The
 * view type says which of the two move: HEADER, FOOTER (the floating view) or BOTH.
 */
public class StickyScrollListener implements AbsListView.OnScrollListener {
    private final QuickReturnViewType viewType;
    private final View header;
    // How far the header may go: 0 or less, e.g. minus its height.
    private final int headerOffset;
    private final View floatingView;
    // How far the floating view may go: 0 or more.
    private final int floatingOffset;
    private final SparseIntArray itemHeights = new SparseIntArray();
    private int prevScrollY;
    private int headerTranslation;
    private int floatingTranslation;

    protected StickyScrollListener(QuickReturnViewType viewType, View header, int headerOffset,
                                   View floatingView, int floatingOffset) {
        this.viewType = viewType;
        this.header = header;
        this.headerOffset = headerOffset;
        this.floatingView = floatingView;
        this.floatingOffset = floatingOffset;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        int scrollY = getScrollY(view);
        // Negative while the content moves up (the list scrolls down).
        int diff = prevScrollY - scrollY;
        prevScrollY = scrollY;
        if (diff == 0) {
            return;
        }
        boolean moveHeader = viewType == QuickReturnViewType.HEADER || viewType == QuickReturnViewType.BOTH;
        boolean moveFloating = viewType == QuickReturnViewType.FOOTER || viewType == QuickReturnViewType.BOTH;
        if (moveHeader && header != null) {
            headerTranslation = Math.min(0, Math.max(headerOffset, headerTranslation + diff));
            header.setTranslationY(headerTranslation);
        }
        if (moveFloating && floatingView != null) {
            floatingTranslation = Math.max(0, Math.min(floatingOffset, floatingTranslation - diff));
            floatingView.setTranslationY(floatingTranslation);
        }
    }

    /**
     * How far the list has scrolled: the heights of the items above the first visible one (as far
     * as they have been seen) plus how much of that one is above the top.
     */
    private int getScrollY(AbsListView view) {
        View first = view.getChildAt(0);
        if (first == null) {
            return 0;
        }
        int firstPosition = view.getFirstVisiblePosition();
        itemHeights.put(firstPosition, first.getHeight());
        int scrollY = -first.getTop();
        for (int i = 0; i < firstPosition; i++) {
            scrollY += itemHeights.get(i);
        }
        return scrollY;
    }

    public static class Builder {
        private final QuickReturnViewType viewType;
        private View header;
        private int headerOffset;
        private View floatingView;
        private int floatingOffset;

        public Builder(QuickReturnViewType viewType) {
            this.viewType = viewType;
        }

        public Builder setHeader(View header) {
            this.header = header;
            return this;
        }

        public Builder setHeaderOffset(int headerOffset) {
            this.headerOffset = headerOffset;
            return this;
        }

        public Builder setFloatingView(View floatingView) {
            this.floatingView = floatingView;
            return this;
        }

        public Builder setFloatingOffset(int floatingOffset) {
            this.floatingOffset = floatingOffset;
            return this;
        }

        public StickyScrollListener build() {
            return new StickyScrollListener(viewType, header, headerOffset, floatingView, floatingOffset);
        }
    }
}
