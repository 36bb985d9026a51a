/*
 * Abstract fragment base that leaves canScrollVertically for subclasses to implement.
 */
package ir.lanveto.kowsarnet.app;

import androidx.fragment.app.Fragment;

import ru.noties.scrollable.CanScrollVerticallyDelegate;

public abstract class ScrollableBaseFragment extends Fragment implements CanScrollVerticallyDelegate {
}
