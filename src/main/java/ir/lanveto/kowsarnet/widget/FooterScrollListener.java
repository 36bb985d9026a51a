package ir.lanveto.kowsarnet.widget;

import android.view.View;

import com.etiennelawlor.quickreturn.library.enums.QuickReturnViewType;

/**
 * Quick return of a footer alone (a floating button over a list's bottom): it slides down out of
 * sight, by at most the minimum translation (0 or more), as the list scrolls down, and back as it
 * scrolls up.
 */
public class FooterScrollListener extends StickyScrollListener {

    private FooterScrollListener(QuickReturnViewType viewType, View footer, int minTranslation) {
        super(viewType, null, 0, footer, minTranslation);
    }

    public static class Builder {
        private final QuickReturnViewType viewType;
        private View footer;
        private int minTranslation;

        public Builder(QuickReturnViewType viewType) {
            this.viewType = viewType;
        }

        public Builder setFooter(View footer) {
            this.footer = footer;
            return this;
        }

        public Builder setMinTranslation(int minTranslation) {
            this.minTranslation = minTranslation;
            return this;
        }

        public FooterScrollListener build() {
            return new FooterScrollListener(viewType, footer, minTranslation);
        }
    }
}
