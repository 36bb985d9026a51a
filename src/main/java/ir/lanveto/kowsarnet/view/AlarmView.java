/*
 * A badge view that inflates alarm_view into itself and shows or hides a count. Every constructor
 * runs init, which attaches the layout and looks up the count container and its text, so
 * setNotificationsCount works on any instance.
 */
package ir.lanveto.kowsarnet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ir.lanveto.kowsarnet.R;

public class AlarmView extends FrameLayout {
    private TextView notificationsCount;
    private RelativeLayout notificationsCountParent;

    public AlarmView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.alarm_view, this, true);
        this.notificationsCountParent = (RelativeLayout) findViewById(R.id.notifications_count_parent);
        this.notificationsCount = (TextView) findViewById(R.id.notifications_count);
    }

    /**
     * A null or empty count hides the whole container with GONE, freeing its space. Otherwise the
     * container is shown with the text, so "3" shows the badge reading 3.
     */
    public void setNotificationsCount(CharSequence count) {
        if (count != null && count.length() != 0) {
            this.notificationsCountParent.setVisibility(View.VISIBLE);
            this.notificationsCount.setText(count);
            return;
        }
        this.notificationsCountParent.setVisibility(View.GONE);
    }

    public AlarmView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AlarmView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
}
