/*
 * Shows one user as a checkable row with a name, an avatar and a check mark. setData writes the
 * name, lets NavigationUtils.applyUserState adjust the name and avatar, colours the avatar border
 * by friendship and loads the small avatar. The checked state has no field of its own: it is the
 * check view's visibility, which isChecked, setChecked and toggle read or write.
 */
package ir.lanveto.kowsarnet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.ImageView;

import de.hdodenhof.circleimageview.CircleImageView;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.service.domain.ImageSize;
import ir.lanveto.kowsarnet.service.domain.User;
import ir.lanveto.kowsarnet.util.ImageLoader;
import ir.lanveto.kowsarnet.util.NavigationUtils;
import ir.lanveto.kowsarnet.widget.DataView;
import ir.lanveto.kowsarnet.widget.TextViewEx;

public class PersonItemView extends FrameLayout implements DataView<User>, Checkable {

    private CircleImageView avatar;
    private TextViewEx nameView;
    private ImageView checkView;
    private User data;

    public PersonItemView(Context context) {
        this(context, null);
    }

    public User getData() {
        return data;
    }

    @Override
    public boolean isChecked() {
        // Any visibility other than VISIBLE counts as unchecked.
        return checkView.getVisibility() == VISIBLE;
    }

    @Override
    public void setChecked(boolean checked) {
        checkView.setVisibility(checked ? VISIBLE : GONE);
    }

    @Override
    public void toggle() {
        setChecked(!isChecked());
    }


    public PersonItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public void setData(User user) {
        data = user;
        nameView.setText(this.data.getName2());
        NavigationUtils.applyUserState(this.data, nameView, avatar);
        // Friends get the friend border colour; everyone else gets the plain border colour.
        avatar.setBorderColor(getContext().getResources().getColor(this.data.isFriend() ? R.color.avatar_friend_border_color_light : R.color.avatar_border_color_light));
        // Gender id 1 uses the men placeholder; a null gender or any other id uses the people
        // placeholder.
        if (this.data.getGender() != null && this.data.getGender().getId() == 1)
            ImageLoader.loadImage(getContext(), avatar, this.data.getAvatarUrl(ImageSize.Small), R.drawable.ic_men_avatar);
        else
            ImageLoader.loadImage(getContext(), avatar,this.data.getAvatarUrl(ImageSize.Small), R.drawable.ic_people_avatar);
    }

    public PersonItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflates the people_simple_item layout into this frame first, because the lookups below
        // depend on it.
        inflate(context, R.layout.people_simple_item, this);
        avatar = (CircleImageView) findViewById(R.id.avatar);
        nameView = (TextViewEx) findViewById(R.id.user_name);
        checkView = (ImageView) findViewById(R.id.check_view);
    }
}
