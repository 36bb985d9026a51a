/*
 * Shows one user in search results: the constructor inflates a layout with a circular avatar and a
 * name, and setData writes the user's getName2 value, passes the user and both views to
 * NavigationUtils.applyUserState, then loads the medium avatar and sets the avatar border by
 * friendship. It keeps no check state: isChecked always returns false, and setChecked and toggle
 * do nothing.
 */
package ir.lanveto.kowsarnet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.FrameLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.service.domain.ImageSize;
import ir.lanveto.kowsarnet.service.domain.User;
import ir.lanveto.kowsarnet.util.ImageLoader;
import ir.lanveto.kowsarnet.util.NavigationUtils;
import ir.lanveto.kowsarnet.widget.DataView;
import ir.lanveto.kowsarnet.widget.TextViewEx;

public class SearchPeopleItemView extends FrameLayout implements DataView<User>, Checkable {

    private User        data;

    private CircleImageView avatar;
    private TextViewEx      nameView;

    public SearchPeopleItemView(Context context) {
        this(context, null);
    }

    public SearchPeopleItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchPeopleItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(context, R.layout.search_people_item, this);

        avatar = (CircleImageView) findViewById(R.id.avatar);
        nameView = (TextViewEx) findViewById(R.id.name);
    }

    @Override
    public void setData(User data) {
        this.data = data;

        nameView.setText(this.data.getName2());

        NavigationUtils.applyUserState(this.data, nameView, avatar);

        // The placeholder depends on gender: id 1 uses the men avatar, while any other id or a
        // missing gender uses the general people avatar.
        if (this.data.getGender() != null) {
            if (this.data.getGender().getId() == 1)
                ImageLoader.loadImage(getContext(), avatar, this.data.getAvatarUrl(ImageSize.Medium), R.drawable.ic_men_avatar);
            else
                ImageLoader.loadImage(getContext(), avatar, this.data.getAvatarUrl(ImageSize.Medium), R.drawable.ic_people_avatar);
        } else {
            ImageLoader.loadImage(getContext(), avatar, this.data.getAvatarUrl(ImageSize.Medium), R.drawable.ic_people_avatar);
        }

        // Friends get the friend border colour, everyone else the default one; the colour is set
        // on every bind, so a reused view never keeps the previous user's border.
        avatar.setBorderColor(getResources().getColor(this.data.isFriend() ? R.color.avatar_friend_border_color_light : R.color.avatar_border_color_light));
    }

    public User getData() {
        return this.data;
    }

    @Override
    public void setChecked(boolean checked) {
    }

    @Override
    public boolean isChecked() {
        return false;
    }

    @Override
    public void toggle() {
    }
}
