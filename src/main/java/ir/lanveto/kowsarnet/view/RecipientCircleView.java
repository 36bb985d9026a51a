/*
 * Shows one recipient group as a list item with its title, an optional count and a check mark, and
 * implements Checkable so a list can check it. The check mark's visibility is the only checked
 * state: isChecked reads it, setChecked shows or hides it, and toggle inverts it.
 */
package ir.lanveto.kowsarnet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.ImageView;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.service.domain.GroupInfo;
import ir.lanveto.kowsarnet.widget.DataView;
import ir.lanveto.kowsarnet.widget.TextViewEx;

public class RecipientCircleView extends FrameLayout implements
        DataView<GroupInfo>, Checkable {
    private TextViewEx nameView;
    private GroupInfo data;
    private ImageView checkView;
    private TextViewEx countView;

    public RecipientCircleView(Context context) {
        this(context, null);
    }

    /**
     * Returns the GroupInfo last passed to setData, or null before the first call.
     */
    public GroupInfo getData() {
        return data;
    }

    @Override
    public boolean isChecked() {
        // No separate flag is kept, so the item counts as checked exactly when the check view is
        // visible.
        return checkView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void setChecked(boolean checked) {
        checkView.setVisibility(checked ? View.VISIBLE : View.GONE);

    }

    @Override
    public void toggle() {
        setChecked(!isChecked());

    }

    public RecipientCircleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecipientCircleView(Context context, AttributeSet attrs,
                               int defStyle) {
        super(context, attrs, defStyle);
        FrameLayout.inflate(context, R.layout.post_recipient_circle_item,
                this);
        nameView = (TextViewEx) findViewById(R.id.circle_name);
        checkView = (ImageView) findViewById(R.id.check_view);
        countView = (TextViewEx) findViewById(R.id.txtCircleCount);

    }

    @Override
    public void setData(GroupInfo data) {
        this.data = data;
        nameView.setText(this.data.getTitle());
        // The count appears only when positive: a count of 7 shows "7", and zero hides the view.
        if (this.data.getCount()>0) {
            countView.setText(this.data.getCount()+"");
            countView.setVisibility(View.VISIBLE);
        } else {
            countView.setVisibility(View.GONE);
        }
    }

}
