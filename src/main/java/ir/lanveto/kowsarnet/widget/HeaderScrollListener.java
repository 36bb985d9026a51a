package ir.lanveto.kowsarnet.widget;

import android.view.View;

import com.etiennelawlor.quickreturn.library.enums.QuickReturnViewType;

/**
 * Quick return of a header alone: the view above a list slides up out of sight, by at most the
 * minimum translation (0 or less), as the list scrolls down, and back as it scrolls up.
 */
public class HeaderScrollListener extends StickyScrollListener {

    private HeaderScrollListener(QuickReturnViewType viewType, View header, int minTranslation) {
        super(viewType, header, minTranslation, null, 0);
    }

    public static class Builder {
        private final QuickReturnViewType viewType;
        private View header;
        private int minTranslation;

        public Builder(QuickReturnViewType viewType) {
            this.viewType = viewType;
        }

        public Builder setHeader(View header) {
            this.header = header;
            return this;
        }

        public Builder setMinTranslation(int minTranslation) {
            this.minTranslation = minTranslation;
            return this;
        }

        public HeaderScrollListener build() {
            return new HeaderScrollListener(viewType, header, minTranslation);
        }
    }
}
