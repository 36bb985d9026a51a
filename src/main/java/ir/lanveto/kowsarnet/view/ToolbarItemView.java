/*
 * A toolbar entry made of an icon, a title and a check mark, configured from XML attributes. Its
 * checked state is not kept in a field. Instead it is the visibility of the check image, and it
 * only counts when the item is checkable.
 */
package ir.lanveto.kowsarnet.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.lanveto.kowsarnet.R;

public class ToolbarItemView extends LinearLayout implements Checkable {
    private TextView titleView;
    private ImageView iconView;
    private ImageView checkView;
    private boolean checkable;

    public ToolbarItemView(Context context) {
        this(context, null);
    }

    public ToolbarItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.toolbar_item, this);
        titleView = (TextView) findViewById(R.id.title);
        iconView = (ImageView) findViewById(R.id.icon);
        checkView = (ImageView) findViewById(R.id.check);

        // Attributes are read by index: 0 is the checkable flag (default false), 1 the icon
        // resource, 2 the size, 3 the title color and 4 the title. The color and size are applied
        // only when present. The TypedArray is recycled after the last read.
        TypedArray a = context.obtainStyledAttributes(attrs, app.attrs.AttrIds.cardAttrs);
        checkable = a.getBoolean(0, false);
        setTitle(a.getString(4));
        if (a.hasValue(3))
            titleView.setTextColor(a.getColor(3, getContext().getResources().getColor(R.color.secondary_text_color_light)));
        if (a.hasValue(2))
            setSize(a.getInt(2, 2));
        iconView.setImageResource(a.getResourceId(1, 0));
        a.recycle();
    }

    private void setSize(int size) {
        // TODO: Implement sizable
    }

    public boolean isCheckable() {
        return checkable;
    }

    public ImageView getIconView() {
        return iconView;
    }

    @Override
    public boolean isChecked() {
        // A non-checkable item reports false even if the check image is visible.
        return isCheckable() && checkView.getVisibility() == VISIBLE;
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    @Override
    public void setChecked(boolean checked) {
        // On a non-checkable item nothing changes and an error is logged. Because isChecked is
        // then false, toggle there always calls setChecked(true), which logs the same error.
        if (isCheckable())
            checkView.setVisibility(checked ? VISIBLE : GONE);
        else
            Log.e(getClass().getSimpleName(), "operation is not supported, to do this set checkable attribute!");
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    @Override
    public void toggle() {
        setChecked(!isChecked());
    }
}
