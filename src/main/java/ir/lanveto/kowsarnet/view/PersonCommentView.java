/*
 * Shows who wrote an Activity2: the owner's name and small avatar. The avatar placeholder depends
 * on gender and its border color on friendship. NavigationUtils.applyUserState then adjusts the
 * name and avatar views for that user.
 */
package ir.lanveto.kowsarnet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.service.domain.Activity2;
import ir.lanveto.kowsarnet.service.domain.ImageSize;
import ir.lanveto.kowsarnet.service.domain.User;
import ir.lanveto.kowsarnet.util.ImageLoader;
import ir.lanveto.kowsarnet.util.NavigationUtils;
import ir.lanveto.kowsarnet.widget.TextViewEx;

public class PersonCommentView extends FrameLayout {

    private CircleImageView avatarView;
    private TextViewEx userNameView;
    private User person;

    private Activity2 data;

    public PersonCommentView(Context context) {
        this(context, null);
    }

    public PersonCommentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PersonCommentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.activty_person_view_comment, this);
        avatarView = (CircleImageView) findViewById(R.id.avatar);
        userNameView = (TextViewEx) findViewById(R.id.user_name);
        TextViewEx userActivityView = (TextViewEx) findViewById(R.id.user_activity);
    }

    /**
     * Requires data and its owner to be non-null; both are kept in fields. A gender id of 1
     * selects ic_men_avatar as the placeholder; any other value, or a null gender, selects
     * ic_people_avatar.
     */
    public void setData(final Activity2 data) {
        this.data = data;
        this.person = data.getOwner();
        userNameView.setText(person.getName2());
        if (this.person.getGender()!=null && this.person.getGender().getId() == 1)
            ImageLoader.loadImage(this.getContext(), avatarView, person.getAvatarUrl(ImageSize.Small), R.drawable.ic_men_avatar);
        else
            ImageLoader.loadImage(this.getContext(), avatarView, person.getAvatarUrl(ImageSize.Small), R.drawable.ic_people_avatar);
        avatarView.setBorderColor(this.getContext().getResources().getColor(
                person.isFriend() ? R.color.avatar_friend_border_color_light : R.color.avatar_border_color_light));
        // Runs after the image load and the border color, so whatever it sets on these two views
        // is applied last.
        NavigationUtils.applyUserState(person, userNameView, avatarView);

    }
}
