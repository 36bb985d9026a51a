/*
 * Shows one group as a small row: the constructor inflates a layout holding an avatar image and a
 * title, and setData keeps the GroupInfo, writes its title and hands its small avatar URL to
 * ImageLoader with a group placeholder drawable. getData returns whatever was last passed to
 * setData, or null before the first call.
 */
package ir.lanveto.kowsarnet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.service.domain.GroupInfo;
import ir.lanveto.kowsarnet.service.domain.ImageSize;
import ir.lanveto.kowsarnet.util.ImageLoader;
import ir.lanveto.kowsarnet.widget.DataView;

public class GroupSimpleItemView extends FrameLayout implements DataView<GroupInfo>, Checkable {

    private GroupInfo data;

    private ImageView  avatarView;
    private TextView   titleView;

    public GroupSimpleItemView(Context context) {
        this(context, null);
    }

    public GroupSimpleItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GroupSimpleItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.group_simple_item, this);
        avatarView = (ImageView) findViewById(R.id.avatar);
        titleView = (TextView) findViewById(R.id.title);
    }

    @Override
    public void setData(GroupInfo data) {
        // A null argument fails at the getTitle call below, after the field has already been
        // overwritten.
        this.data = data;

        titleView.setText(this.data.getTitle());

        ImageLoader.loadImage(getContext(), avatarView, this.data.getAvatarUrl(ImageSize.Small), R.drawable.ic_group_avatar);
    }

    public GroupInfo getData() {
        return this.data;
    }

    /**
     * Check state is not kept: setChecked ignores its argument and isChecked always returns false,
     * so toggle ends up calling setChecked(true), which has no effect.
     */
    @Override
    public void setChecked(boolean checked) {
    }

    @Override
    public boolean isChecked() {
        return false;
    }

    @Override
    public void toggle() {
        setChecked(!isChecked());
    }
}
