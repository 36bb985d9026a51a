/*
 * Shows a user as a simple row with a name and a medium avatar; tapping the row opens that user's
 * profile through NavigationUtils. setData fills the views and keeps the user for the click
 * handler.
 */
package ir.lanveto.kowsarnet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.service.domain.ImageSize;
import ir.lanveto.kowsarnet.service.domain.User;
import ir.lanveto.kowsarnet.util.ImageLoader;
import ir.lanveto.kowsarnet.util.NavigationUtils;
import ir.lanveto.kowsarnet.widget.DataView;
import ir.lanveto.kowsarnet.widget.TextViewEx;

public class SimplePeopleItemView extends FrameLayout implements DataView<User> {
    private CircleImageView avatarView;
    private TextViewEx nameView;
    private RelativeLayout rootLayout;

    private User data;

    public SimplePeopleItemView(Context context) {
        this(context, null);
    }

    public SimplePeopleItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimplePeopleItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.simple_people_item, this);
        avatarView = (CircleImageView) findViewById(R.id.avatar);
        nameView = (TextViewEx) findViewById(R.id.name);
        rootLayout = (RelativeLayout) findViewById(R.id.rl_root);
        rootLayout.setOnClickListener(clickListener);
    }

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {

            // Only the root layout is registered with this listener, so the single case covers
            // every tap. The profile shown is that of the user last passed to setData, which is
            // null before the first call.
            switch (v.getId()) {
                case R.id.rl_root:
                    NavigationUtils.showProfile(getContext(), data);
                    break;
            }
        }
    };

    @Override
    public void setData(User data) {
        this.data = data;
        nameView.setText(data.getName2());
        NavigationUtils.applyUserState(this.data, nameView, avatarView);

        // A gender id of 1 selects ic_men_avatar as the placeholder; any other id, or a null
        // gender, selects ic_people_avatar. The border uses the friend color only when the user is
        // a friend.
        if (data.getGender()!=null && data.getGender().getId() == 1)
            ImageLoader.loadImage(getContext(), avatarView, data.getAvatarUrl(ImageSize.Medium), R.drawable.ic_men_avatar);
        else
            ImageLoader.loadImage(getContext(), avatarView, data.getAvatarUrl(ImageSize.Medium), R.drawable.ic_people_avatar);
        avatarView.setBorderColor(getResources().getColor(
                this.data.isFriend() ? R.color.avatar_friend_border_color_light : R.color.avatar_border_color_light));
    }
}
