/*
 * Circular image view whose border switches to a second colour while pressed. defaultBorderColor
 * remembers the last colour given through setBorderColor, and drawableStateChanged swaps between
 * it and borderSelectedColor by calling super.setBorderColor, which leaves the remembered default
 * untouched.
 */
package ir.lanveto.kowsarnet.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import app.attrs.AttrIds;
import de.hdodenhof.circleimageview.CircleImageView;

public class CircleImageViewEx extends CircleImageView {
    public CircleImageViewEx(Context context) {
        super(context);
    }

    /**
     * Null means no pressed colour was configured, so pressing keeps the default border.
     */
    private Integer borderSelectedColor;
    private int defaultBorderColor;

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (isPressed() && borderSelectedColor != null) {
            // Calling super here instead of the overridden setter keeps the pressed colour from
            // replacing the default that is restored on release.
            super.setBorderColor(borderSelectedColor);
        } else {
            super.setBorderColor(defaultBorderColor);
        }
    }

    @Override
    public final void setBorderColor(int borderColor) {
        super.setBorderColor(borderColor);
        // Every outside colour change becomes the new default restored when a press ends.
        defaultBorderColor = borderColor;
    }

    public void setBorderSelectedColor(int borderSelectedColor) {
        this.borderSelectedColor = borderSelectedColor;
    }

    public CircleImageViewEx(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageViewEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Read after super so it holds whatever border colour the superclass took from its own
        // attributes.
        defaultBorderColor = getBorderColor();

        TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.singleAttrs, defStyleAttr, 0);
        // The pressed colour is set only when the first attribute of AttrIds.singleAttrs is
        // present in the XML or style.
        if (a.hasValue(0)) {
            borderSelectedColor = a.getColor(0, defaultBorderColor);
        }
        a.recycle();

    }
}
