/*
 * Image view with a checked flag of its own that is exposed to drawables as
 * android.R.attr.state_checked, so a selector image or background can change with it. Clicks flip
 * the flag unless setToggleOnClick(false) was called. setChecked refreshes the drawable state only
 * on a real change, onCreateDrawableState adds the checked state, and drawableStateChanged forces
 * a redraw.
 */
package ir.lanveto.kowsarnet.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

public class CheckableImageView extends AppCompatImageView implements Checkable {

    private static final int[] CHECKED_STATE_SET = {
            android.R.attr.state_checked
    };

    private boolean checked = false;
    private boolean toggleOnClick = true;

    public CheckableImageView(Context context) {
        super(context);
    }

    public void setToggleOnClick(boolean toggleOnClick) {
        this.toggleOnClick = toggleOnClick;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Redraws at once so the image reflects the merged checked state without waiting for
        // another invalidation.
        invalidate();
    }

    public boolean isChecked() {
        return checked;
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // The extra space leaves room in the returned array for mergeDrawableStates to add
        // state_checked.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 2);
        if (isChecked()) {
            ImageView.mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    public boolean performClick() {
        // With toggleOnClick true (the default), the flag is flipped before listeners registered
        // through setOnClickListener run.
        if(toggleOnClick) toggle();
        return super.performClick();
    }

    public void setChecked(boolean checked) {
        // An unchanged value skips refreshDrawableState.
        if (checked != this.checked) {
            this.checked = checked;
            refreshDrawableState();
        }
    }

    public void toggle() {
        setChecked(!checked);
    }

    public CheckableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
