/*
 * An overlay that posts each ACTION_DOWN MotionEvent to the default EventBus and never consumes
 * touches.
 */
package ir.lanveto.kowsarnet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class AreaTouchHandler extends FrameLayout {
    public AreaTouchHandler(Context context) {
        super(context);
    }

    public AreaTouchHandler(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * INVISIBLE keeps the layout space, and bringToFront raises the view above its siblings so it
     * is offered touches first.
     */
    public void setTouchAreaVisible(boolean visible) {
        this.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        bringToFront();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                de.greenrobot.event.EventBus.getDefault().post(event);
                break;
        }
        // Returning false on ACTION_DOWN means this view gets no later events of that gesture, and
        // the touch is passed on to views beneath it.
        return false;
    }
}
