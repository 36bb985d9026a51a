/*
 * Stand-in for ru.noties.scrollable.OnScrollChangedListener (ru.noties:scrollable, not served
 * here): told each time ScrollableLayout's scroll position changes.
 */
package ru.noties.scrollable;

public interface OnScrollChangedListener {
    void onScrollChanged(int y, int oldY, int maxY);
}
