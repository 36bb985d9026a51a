/*
 * Displays one post audience, a ChatGroup, either as an icon with a name or as a group avatar with
 * its title. bind picks what to show from the audience type. For the icon kinds it also decides
 * whether the name sits beside the icon or below it. Only the views change, apart from keeping the
 * ChatGroup in data.
 */
package ir.lanveto.kowsarnet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.service.domain.Audience;
import ir.lanveto.kowsarnet.service.domain.ChatGroup;
import ir.lanveto.kowsarnet.util.ImageLoader;
import ir.lanveto.kowsarnet.widget.TextViewEx;

public class PostRecipientsView extends FrameLayout {

    private CircleImageView avatar;
    private ImageView recipientIcon;
    private TextViewEx bottomName,sideName;
    private ChatGroup data;
    private LinearLayout sideLayout;


    public PostRecipientsView(Context context) {
        this(context, null);
    }

    public void bind(ChatGroup chatGroup, boolean isSideName) {
        data = chatGroup;
        // Public, Friends and Circle share the icon layout. Public gets the public icon, Friends
        // and Circle get the circle icon, and the avatar is hidden.
        if (data.getType() == Audience.Public ||
                data.getType() == Audience.Friends || data.getType() == Audience.Circle) {
            // When isSideName is true, the name goes in the side layout and the bottom name is
            // hidden; when false, the reverse happens, so only one of the two name spots is
            // visible.
            if (!isSideName) {
                bottomName.setText(data.getName());
                bottomName.setVisibility(VISIBLE);
                sideLayout.setVisibility(GONE);
            } else {
                sideName.setText(data.getName());
                sideLayout.setVisibility(VISIBLE);
                bottomName.setVisibility(GONE);
            }
            if(data.getType() == Audience.Public)
                recipientIcon.setImageResource(R.mipmap.ic_recipient_public);
            else if(data.getType() == Audience.Friends || data.getType() == Audience.Circle)
                recipientIcon.setImageResource(R.mipmap.ic_recipient_circle);
            recipientIcon.setVisibility(VISIBLE);
            avatar.setVisibility(GONE);
        } else if (data.getType() == Audience.Group) {
            sideName.setText(data.getGroupTitle());
            sideLayout.setVisibility(VISIBLE);
            bottomName.setVisibility(GONE);
            ImageLoader.loadImage(getContext(), avatar, data.getGroupAvatarUrl().getSmall(), R.drawable.ic_group_avatar);
            recipientIcon.setVisibility(GONE);
            avatar.setVisibility(VISIBLE);
        }
    }

    public PostRecipientsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public PostRecipientsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.new_post_recipients_view, this);
        avatar = (CircleImageView) findViewById(R.id.imgAvatarCircle);
        bottomName = (TextViewEx) findViewById(R.id.user_name_bottom);
        sideName = (TextViewEx) findViewById(R.id.user_name_side);
        ImageView checkView = (ImageView) findViewById(R.id.check_view);
        sideLayout = (LinearLayout) findViewById(R.id.lnSide);
        recipientIcon = (ImageView) findViewById(R.id.imgAvatar);
    }

}
