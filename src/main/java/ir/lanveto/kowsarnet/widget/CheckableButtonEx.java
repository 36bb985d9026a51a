/*
 * Button that keeps its own checked flag and reports it to drawables as
 * android.R.attr.state_checked, so a selector background can draw checked and unchecked looks. By
 * default each click flips the flag; setToggleOnClick(false) leaves changes to setChecked and
 * toggle. A change runs setChecked, then refreshDrawableState, then onCreateDrawableState, which
 * adds the checked state, and drawableStateChanged redraws.
 */
package ir.lanveto.kowsarnet.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.Checkable;

public class CheckableButtonEx extends ButtonEx implements Checkable {

    private static final int[] CHECKED_STATE_SET = {
            android.R.attr.state_checked
    };

    private boolean checked = false;
    private boolean toggleOnClick = true;

    public CheckableButtonEx(Context context) {
        super(context);
    }

    public void setToggleOnClick(boolean toggleOnClick) {
        this.toggleOnClick = toggleOnClick;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        invalidate();
    }

    public boolean isChecked() {
        return checked;
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // Two extra slots are requested so mergeDrawableStates has room to append state_checked
        // after the superclass states.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 2);
        if (isChecked()) {
            Button.mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    public boolean performClick() {
        // Toggling before super.performClick means click listeners already see the new checked
        // value.
        if(toggleOnClick) toggle();
        return super.performClick();
    }

    public void setChecked(boolean checked) {
        // Setting the current value again returns early, so no drawable refresh happens.
        if (checked != this.checked) {
            this.checked = checked;
            refreshDrawableState();
        }
    }

    public void toggle() {
        setChecked(!checked);
    }

    public CheckableButtonEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
