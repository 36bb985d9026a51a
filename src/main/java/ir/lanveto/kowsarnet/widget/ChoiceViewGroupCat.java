/*
 * Row layout that acts as Checkable through its child with id check_mark, shows a label in the
 * text_view child and an optional status label in the text_view_status child. All three children
 * are found in onFinishInflate, so the row must be inflated from XML that contains them before any
 * setter is used.
 */
package ir.lanveto.kowsarnet.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.lanveto.kowsarnet.R;

public class ChoiceViewGroupCat extends LinearLayout implements Checkable {

    private Checkable checkMark;
    private TextView textView,statusView;

    public ChoiceViewGroupCat(Context context) {
        this(context, null);
    }

    public void setStatus(CharSequence status,int color){
        // setStatus always makes the status child visible and sets its text and background; color
        // is a packed ARGB int as setBackgroundColor takes, and nothing here hides the status
        // again.
        statusView.setVisibility(View.VISIBLE);
        statusView.setText(status);
        statusView.setBackgroundColor(color);
    }

    public boolean isChecked() {
        // With no check_mark child the row is never checked, and setChecked and toggle have no
        // effect.
        return (checkMark == null) ? false : checkMark.isChecked();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        checkMark = (Checkable) findViewById(R.id.check_mark);
        textView = (TextView) findViewById(R.id.text_view);
        statusView = (TextView) findViewById(R.id.text_view_status);
    }

    public void setChecked(boolean checked) {
        if(checkMark != null) checkMark.setChecked(checked);
    }

    public void setText(CharSequence text) {
        // Throws a NullPointerException if called before inflation finishes or when no text_view
        // child exists.
        textView.setText(text);
    }

    public void toggle() {
        if(checkMark != null) checkMark.toggle();
    }

    public ChoiceViewGroupCat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
