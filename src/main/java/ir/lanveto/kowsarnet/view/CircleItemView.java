/*
 * Shows one group as a row with its name and a member-count line, both filled by setData from a
 * Group2. The one- and two-argument constructors chain into the three-argument one, which inflates
 * R.layout.circle_item into this frame and then looks up the two text views.
 */
package ir.lanveto.kowsarnet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.service.domain.Group2;
import ir.lanveto.kowsarnet.widget.DataView;

public class CircleItemView extends FrameLayout implements DataView<Group2> {

    private TextView nameView;
    private TextView membersCountView;
    private Group2 data;

    public CircleItemView(Context context) {
        this(context, null);
    }

    public Group2 getData() {
        return data;
    }

    public CircleItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public void setData(Group2 data) {
        this.data = data;
        nameView.setText(this.data.getName());
        // The count is written first, then a space, then the R.string.member text, so a count of
        // 12 gives "12 " followed by that string.
        membersCountView.setText(Long.toString(this.data.getMemberCount()) + " " + getResources().getString(R.string.member));
    }

    public CircleItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.circle_item, this);
        nameView = (TextView) findViewById(R.id.circle_name);
        membersCountView = (TextView) findViewById(R.id.members_count);
    }

}
