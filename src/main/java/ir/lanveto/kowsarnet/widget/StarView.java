package ir.lanveto.kowsarnet.widget;

import android.content.Context;
import android.view.Gravity;

/**
 * One star of a person's rating. The profile adds as many as the rating has, each in the colour
 * its caller sets with setTextColor.
 */
public class StarView extends TextViewEx {
    private static final String STAR = "\u2605";

    public StarView(Context context) {
        super(context);

        setText(STAR);
        setGravity(Gravity.CENTER);
    }
}
