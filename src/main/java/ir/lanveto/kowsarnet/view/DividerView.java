package ir.lanveto.kowsarnet.view;

import android.content.Context;
import android.view.View;

import ir.lanveto.kowsarnet.R;

/**
 * A thin horizontal line between the rows of a form. It is one dp high and as wide as its parent
 * allows, so it can be added without layout parameters.
 */
public class DividerView extends View {

    public DividerView(Context context) {
        super(context);

        setBackgroundColor(getResources().getColor(R.color.gray_200));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = Math.max(1, Math.round(getResources().getDisplayMetrics().density));
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }
}
