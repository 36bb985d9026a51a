/*
 * Builds the two text views once in the constructor, a centred vertical column with the title
 * above the value inside a frame, and setData restyles those same views for each field, so one
 * cell serves both section headers and ordinary fields.
 */
package ir.lanveto.kowsarnet.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.service.domain.CategoryField;

/**
 * A cell of a profile's field grid: a field's label over its value, or a section's name in bold
 * when the field is a section header.
 */
public class ItemView extends FrameLayout implements DataView<CategoryField> {
    private TextViewEx titleView;
    private TextViewEx valueView;

    public ItemView(Context context) {
        super(context);

        // The padding goes on the inner column on all four sides, so both texts sit inset from the
        // cell's edge.
        int padding = getResources().getDimensionPixelSize(R.dimen.item_padding_normal);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding, padding, padding, padding);

        titleView = new TextViewEx(context);
        titleView.setGravity(Gravity.CENTER);
        layout.addView(titleView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        valueView = new TextViewEx(context);
        valueView.setGravity(Gravity.CENTER);
        valueView.setTextColor(getResources().getColor(R.color.primary_text_color_light));
        layout.addView(valueView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        addView(layout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void setData(CategoryField data) {
        // Both branches set the typeface, colour and visibility again, because a cell given a
        // header after an ordinary field, or the other way round, would otherwise keep the earlier
        // look or a hidden value.
        if (data.isHeader()) {
            titleView.setText(data.getHeaderName());
            titleView.setTypeface(null, Typeface.BOLD);
            titleView.setTextColor(getResources().getColor(R.color.primary_text_color_light));
            // GONE rather than INVISIBLE, so a header cell shrinks to the height of its title.
            valueView.setVisibility(GONE);
        } else {
            titleView.setText(data.getLabel());
            titleView.setTypeface(null, Typeface.NORMAL);
            titleView.setTextColor(getResources().getColor(R.color.secondary_text_color_light));
            // The values are joined with ", ", so two values "a" and "b" show as "a, b"; a null
            // value shows as empty text.
            valueView.setText(data.getValue() != null ? TextUtils.join(", ", data.getValue()) : "");
            valueView.setVisibility(VISIBLE);
        }
    }
}
