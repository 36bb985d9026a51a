/*
 * A TypefaceSpan that draws and measures with a supplied Typeface object, applying it the same way
 * in both paths so measured widths match drawn text.
 */
package ir.lanveto.kowsarnet.util;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

public class StyledTypefaceSpan extends TypefaceSpan {

    private final Typeface typeface;

    public StyledTypefaceSpan(String family, Typeface typeface) {
        super(family);
        this.typeface = typeface;
    }

    static private void applyTypeface(Paint p, Typeface tf) {
        Typeface old = p.getTypeface();
        int oldStyle = old == null ? 0 : old.getStyle();
        // fake keeps the styles the paint already had that tf lacks. For example, an old
        // BOLD_ITALIC (3) with tf NORMAL (0) gives 3, so bold is faked and the text is skewed by
        // -0.25.
        int fake = oldStyle & ~tf.getStyle();

        if ((fake & Typeface.BOLD) != 0) {
            p.setFakeBoldText(true);
        }
        if ((fake & Typeface.ITALIC) != 0) {
            p.setTextSkewX(-0.25f);
        }

        p.setTypeface(tf);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        applyTypeface(ds, typeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        applyTypeface(paint, typeface);
    }
}
