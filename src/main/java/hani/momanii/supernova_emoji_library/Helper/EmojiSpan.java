/*
 * Draws one drawable resource as a square emoji inside text, centred vertically in the line.
 * getDrawable loads the resource once and keeps it. draw reaches it through cachedDrawable, which
 * holds a weak reference and falls back to getDrawable once that reference has been cleared.
 */
package hani.momanii.supernova_emoji_library.Helper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

import androidx.core.content.ContextCompat;

import java.lang.ref.WeakReference;

final class EmojiSpan extends DynamicDrawableSpan {
    private final Context context;
    private final int resourceId;
    private final int size;

    private Drawable drawable;
    private WeakReference<Drawable> drawableRef;

    EmojiSpan(Context context, int resourceId, int size) {
        this.context = context;
        this.resourceId = resourceId;
        this.size = size;
    }

    /**
     * getDrawable keeps a strong reference in drawable, so a cleared weak reference is refilled
     * from that field rather than by reloading the resource.
     */
    private Drawable cachedDrawable() {
        WeakReference<Drawable> wr = drawableRef;
        Drawable d = null;

        if(wr != null)
            d = wr.get();

        if(d == null) {
            d = getDrawable();
            drawableRef = new WeakReference<>(d);
        }

        return d;
    }

    @Override public Drawable getDrawable() {
        Drawable d = null;

        if(drawable == null) {
            d = ContextCompat.getDrawable(context, resourceId);
            drawable = d;

            // Bounds are set only at load time, to a size-by-size square starting at the origin.
            d.setBounds(0,0, size, size);
        } else {
            d = drawable;
        }

        return d;
    }
    private int verticalOffset;

    @Override public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable bitmap = cachedDrawable();
        canvas.save();
        int transY = bottom - bitmap.getBounds().bottom;
        // Example: top 0, bottom 60 and 40-pixel bounds give a y translation of 0 + 30 - 20 = 10,
        // which centres the image. A positive verticalOffset then moves it up.
        canvas.translate(x, top + (bottom-top)/2 - (bitmap.getBounds().bottom-bitmap.getBounds().top)/2 - verticalOffset);

        bitmap.draw(canvas);
        canvas.restore();
    }
}
