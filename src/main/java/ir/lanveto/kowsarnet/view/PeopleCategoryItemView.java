/*
 * PeopleCategoryItemView is a list row that shows a NamedLabel's label with a check mark. It
 * implements Checkable, so a list in a choice mode can drive its checked state through setChecked,
 * isChecked and toggle. The check mark's visibility is the only place that state is kept.
 */
package ir.lanveto.kowsarnet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.service.domain.NamedLabel;
import ir.lanveto.kowsarnet.widget.DataView;

public class PeopleCategoryItemView extends FrameLayout implements DataView<NamedLabel>, Checkable {

    private TextView nameView;
    private ImageView checkView;

    public PeopleCategoryItemView(Context context) {
        this(context, null);
    }

    public PeopleCategoryItemView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public PeopleCategoryItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(context, R.layout.people_category_item, this);
        nameView = (TextView) findViewById(R.id.name);
        checkView = (ImageView) findViewById(R.id.check);
    }

    @Override
    public void setData(NamedLabel data) {
        // Only the label is shown. Binding new data does not reset the check mark.
        nameView.setText(data.getLabel());
    }

    // The check mark's visibility holds the checked state.
    @Override
    public boolean isChecked() {
        // Only VISIBLE counts as checked. A check mark that is INVISIBLE or GONE reads as
        // unchecked.
        return checkView.getVisibility() == VISIBLE;
    }

    @Override
    public void setChecked(boolean i) {
        // Unchecked uses GONE, so the check mark takes no space when it is hidden.
        checkView.setVisibility(i ? VISIBLE : GONE);
    }

    @Override
    public void toggle() {
        // Flips the state by reading it back from the check mark's visibility.
        setChecked(!isChecked());
    }
}
