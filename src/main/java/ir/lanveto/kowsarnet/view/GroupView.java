/*
 * Card for one label showing its name, a count with the group suffix and a background color.
 * Tapping it opens that label's group listing. setData stores the label that the click listener
 * later passes to NavigationUtils.showGroupByCategory.
 */
package ir.lanveto.kowsarnet.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.service.domain.Label;
import ir.lanveto.kowsarnet.util.NavigationUtils;
import ir.lanveto.kowsarnet.widget.DataView;
import ir.lanveto.kowsarnet.widget.TextViewEx;

public class GroupView extends FrameLayout implements DataView<Label> {

    private Context context;

    private LinearLayout rootLayout;

    private TextViewEx titleView;
    private TextViewEx countView;

    private Label group;

    public GroupView(Context context) {
        this(context, null);
    }

    public GroupView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GroupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        inflate(context, R.layout.group_category_view, this);


        rootLayout = findViewById(R.id.ln_root);
        titleView = findViewById(R.id.group_title);
        countView = findViewById(R.id.group_count);


        rootLayout.setOnClickListener(clickListener);
    }

    @Override
    public void setData(Label group) {
        this.group = group;
        titleView.setText(group.getName());
        // For example, count 5 shows "5 " followed by the localized group string.
        countView.setText((this.group.getCount() + " " + context.getResources().getString(R.string.group)));
        // A null or empty color falls back to the resource color. Any other string goes to
        // Color.parseColor, which throws IllegalArgumentException for a format it cannot parse.
        rootLayout.setBackgroundColor(
                (this.group.getColor() == null || this.group.getColor().equals("")) ? context.getResources().getColor(R.color.edit_group_item_back_color) : Color.parseColor(this.group.getColor()));
    }

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only taps on the root layout navigate, and they use the label stored by the latest
            // setData.
            if (v.getId() == R.id.ln_root) {
                NavigationUtils.showGroupByCategory(context, group);
            }
        }
    };
}
