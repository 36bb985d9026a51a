package ir.lanveto.kowsarnet.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import app.attrs.AttrIds;
import ir.lanveto.kowsarnet.R;

/**
 * One property of an item in a row: its label, then its value. The label comes from index 0 of
 * AttrIds.pairAttrs (pairLabel), a first value from index 1; the screen sets the value with
 * setValue.
 */
public class PropertyView extends LinearLayout {
    private TextViewEx labelView;
    private TextViewEx valueView;

    public PropertyView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        int padding = getResources().getDimensionPixelSize(R.dimen.item_padding_small);
        labelView = new TextViewEx(context);
        labelView.setTextColor(getResources().getColor(R.color.secondary_text_color_light));
        labelView.setPadding(padding, padding, padding, padding);
        addView(labelView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        valueView = new TextViewEx(context);
        valueView.setTextColor(getResources().getColor(R.color.primary_text_color_light));
        valueView.setPadding(padding, padding, padding, padding);
        addView(valueView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.pairAttrs);
        labelView.setText(a.getText(0));
        valueView.setText(a.getText(1));
        a.recycle();
    }

    public void setValue(CharSequence value) {
        valueView.setText(value);
    }
}
