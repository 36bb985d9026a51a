/*
 * List item that shows a group's title with a check mark. Its checked state lives only in the
 * icon's visibility: VISIBLE means checked and GONE means unchecked. setChecked, isChecked and
 * toggle all go through that visibility, so no separate flag can disagree with what is on screen.
 */
package ir.lanveto.kowsarnet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.service.domain.Group;
import ir.lanveto.kowsarnet.widget.DataView;

public class GroupCategoryItemView extends FrameLayout implements DataView<Group>, Checkable {

    private TextView nameText;

    private ImageView checkIcon;

    public GroupCategoryItemView(Context context) {
        this(context, null);
    }

    public GroupCategoryItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GroupCategoryItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.group_category_item, this);

        nameText = findViewById(R.id.name);
        checkIcon = findViewById(R.id.check);
    }

    @Override
    public void setData(Group group) {
        // Only the title is displayed; other group fields are not used.
        nameText.setText(group.getTitle());
    }

    @Override
    public boolean isChecked() {
        return checkIcon.getVisibility() == VISIBLE;
    }

    @Override
    public void setChecked(boolean checked) {
        checkIcon.setVisibility(checked ? VISIBLE : GONE);
    }

    @Override
    public void toggle() {
        // For example, a visible icon becomes GONE and reports unchecked.
        setChecked(!isChecked());
    }
}
