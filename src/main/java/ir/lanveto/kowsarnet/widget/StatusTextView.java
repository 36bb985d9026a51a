package ir.lanveto.kowsarnet.widget;

import android.content.Context;
import android.view.Gravity;

import ir.lanveto.kowsarnet.R;

/**
 * The status badge shown beside a person's name: a dot in the badge's colour, which its caller
 * sets with setTextColor. A tap shows the badge's tooltip (set by the caller).
 */
public class StatusTextView extends TextViewEx {
    private static final String BADGE = "\u25CF";

    public StatusTextView(Context context) {
        super(context);

        setText(BADGE);
        setGravity(Gravity.CENTER);
        int padding = getResources().getDimensionPixelSize(R.dimen.item_padding_small);
        setPadding(padding, 0, padding, 0);
    }
}
