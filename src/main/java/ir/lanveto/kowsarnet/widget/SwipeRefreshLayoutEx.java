package ir.lanveto.kowsarnet.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ir.lanveto.kowsarnet.util.AppUtils;

/**
 * Pull-to-refresh around the app's grids. The staggered grids do not report their scroll position
 * the way SwipeRefreshLayout asks for it, so a list child is asked through AppUtils.canScrollList:
 * the pull only refreshes when the list is at its top.
 */
public class SwipeRefreshLayoutEx extends SwipeRefreshLayout {

    public SwipeRefreshLayoutEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canChildScrollUp() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof AbsListView) {
                return AppUtils.canScrollList((AbsListView) child, -1);
            }
        }
        return super.canChildScrollUp();
    }
}
