/*
 * Stand-in for ru.noties.scrollable.CanScrollVerticallyDelegate (ru.noties:scrollable, which no
 * registry here serves): tells ScrollableLayout whether its content can still scroll in a
 * direction (negative: towards its top), as View.canScrollVertically does.
 */
package ru.noties.scrollable;

public interface CanScrollVerticallyDelegate {
    boolean canScrollVertically(int direction);
}
