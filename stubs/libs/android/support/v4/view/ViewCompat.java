/*
 * Stand-in for the support library's android.support.v4.view.ViewCompat (com.android.support, not
 * served here): the two members that the served staggered grid (com.etsy.android.grid 1.0.5) calls,
 * handed on to androidx.core.view.ViewCompat.
 */
package android.support.v4.view;

import android.view.View;

public final class ViewCompat {
    private ViewCompat() {
    }

    public static boolean hasTransientState(View view) {
        return androidx.core.view.ViewCompat.hasTransientState(view);
    }

    public static void postOnAnimation(View view, Runnable action) {
        androidx.core.view.ViewCompat.postOnAnimation(view, action);
    }
}
