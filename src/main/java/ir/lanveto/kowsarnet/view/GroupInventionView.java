/*
 * Shows a count badge from a fixed layout. A non-empty count makes the badge parent visible with
 * that text, while null or empty text hides it. All three constructors inflate the same layout and
 * look up the two views.
 */
package ir.lanveto.kowsarnet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ir.lanveto.kowsarnet.R;

public class GroupInventionView extends FrameLayout {

    private TextView groupInventionCount;
    private RelativeLayout groupInventionCountParent;

    public GroupInventionView(Context context) {
        super(context);
        init(context);
    }

    public GroupInventionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GroupInventionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.group_invention_view, this, true);
        groupInventionCountParent = (RelativeLayout) findViewById(R.id.group_invention_count_parent);
        groupInventionCount = (TextView) findViewById(R.id.group_invention_count);
    }

    public void setGroupInventionCount(CharSequence messagesCount) {
        // Text is set only on the visible path. Hiding leaves the old text in place, but it can't
        // be seen while the parent is GONE.
        if (messagesCount != null && messagesCount.length() != 0) {
            groupInventionCountParent.setVisibility(VISIBLE);
            groupInventionCount.setText(messagesCount);
        } else
            groupInventionCountParent.setVisibility(GONE);
    }
}
