/*
 * A recipient row with a name and a check mark, usable where a Checkable is expected. The checked
 * state is not stored separately: it is read from and written to the check mark's visibility.
 */
package ir.lanveto.kowsarnet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import ir.lanveto.kowsarnet.R;

public class RecipientView extends FrameLayout implements Checkable {

    private TextView nameView;
    private ImageView checkView;

    public RecipientView(Context context) {
        this(context, null);
    }

    public RecipientView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecipientView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        inflate(context, R.layout.to_whom, this);
        nameView = (TextView) findViewById(R.id.name);
        checkView = (ImageView) findViewById(R.id.check_view);
    }

    // The checked state is the visibility of the check mark
    @Override
    public boolean isChecked() {
        // Only VISIBLE counts as checked; INVISIBLE and GONE both read as unchecked.
        return checkView.getVisibility() == VISIBLE;
    }

    @Override
    public void setChecked(boolean b) {
        checkView.setVisibility(b ? VISIBLE : GONE);
    }

    @Override
    public void toggle() {
        // Flips the visibility through setChecked, so toggling twice returns to the starting
        // state.
        setChecked(!isChecked());
    }

    public void setText(String text) {
        nameView.setText(text);
    }

    public void setTextColor(int color) {
        nameView.setTextColor(color);
    }

}
