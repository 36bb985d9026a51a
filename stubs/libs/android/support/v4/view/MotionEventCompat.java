/*
 * Stand-in for the support library's android.support.v4.view.MotionEventCompat (com.android.support,
 * not served here): the members that the served staggered grid (com.etsy.android.grid 1.0.5) calls,
 * handed on to the platform's MotionEvent.
 */
package android.support.v4.view;

import android.view.MotionEvent;

public final class MotionEventCompat {
    private MotionEventCompat() {
    }

    public static int findPointerIndex(MotionEvent event, int pointerId) {
        return event.findPointerIndex(pointerId);
    }

    public static int getPointerId(MotionEvent event, int pointerIndex) {
        return event.getPointerId(pointerIndex);
    }

    public static float getY(MotionEvent event, int pointerIndex) {
        return event.getY(pointerIndex);
    }
}
