package ir.lanveto.kowsarnet.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.service.domain.ImageSize;
import ir.lanveto.kowsarnet.service.domain.Message;
import ir.lanveto.kowsarnet.util.ImageLoader;
import ir.lanveto.kowsarnet.util.PersianDate;
import ir.lanveto.kowsarnet.widget.DataView;

/**
 * Message box row. Both color branches below set both views, so a recycled row never keeps the
 * previous row's colors.
 */
public class MessageBoxItemView extends FrameLayout implements DataView<Message> {
    private CircleImageView avatarView;
    private TextView nameView;
    private ImageView attachmentIcon;
    private TextView titleView;
    private TextView dateView;

    public MessageBoxItemView(Context context) {
        this(context, null);
    }

    public MessageBoxItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MessageBoxItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(context, R.layout.message_box_item, this);

        avatarView = (CircleImageView) findViewById(R.id.avatar);
        nameView = (TextView) findViewById(R.id.user_name);
        titleView = (TextView) findViewById(R.id.title);
        dateView = (TextView) findViewById(R.id.date);
        attachmentIcon = (ImageView) findViewById(R.id.has_attachment);
    }

    @Override
    public void setData(Message message) {
        // Sent messages show the recipients, received ones the sender
        if (message.getSender().isCurrentUser()) {
            // Recipients are joined with the localized comma, each shown through its string form.
            String to = TextUtils.join(getContext().getString(R.string.comma), message.getRecipients());
            nameView.setText(to);
            // Only a single recipient loads an avatar; with more recipients the avatar view is
            // left untouched.
            if (message.getRecipients().size() == 1)
                if (message.getRecipients().get(0).getGender() != null && message.getRecipients().get(0).getGender().getId() == 1)
                    ImageLoader.loadImage(getContext(), avatarView,
                            message.getRecipients().get(0).getAvatarUrl(ImageSize.Medium), R.drawable.ic_men_avatar);
                else
                    ImageLoader.loadImage(getContext(), avatarView,
                            message.getRecipients().get(0).getAvatarUrl(ImageSize.Medium), R.drawable.ic_people_avatar);

        } else {
            nameView.setText(message.getSender().getName2());
            // Gender code 1 picks ic_men_avatar; a null gender or any other code uses
            // ic_people_avatar.
            if (message.getSender().getGender() != null && message.getSender().getGender().getId() == 1)
                ImageLoader.loadImage(getContext(), avatarView,
                        message.getSender().getAvatarUrl(ImageSize.Medium), R.drawable.ic_men_avatar);
            else
                ImageLoader.loadImage(getContext(), avatarView,
                        message.getSender().getAvatarUrl(ImageSize.Medium), R.drawable.ic_people_avatar);
        }

        // A null title becomes an empty string.
        titleView.setText(message.getTitle() != null ? message.getTitle() : "");
        dateView.setText(PersianDate.format(message.getTimeCreated()));
        attachmentIcon.setVisibility(
                message.getAttachCount() > 0 ? View.VISIBLE : View.GONE);
        attachmentIcon.setVisibility(
                message.getAttachCount() > 0 ? View.VISIBLE : View.GONE);
        // Unread means an unread count above zero: primary name color and link-colored date.
        // Otherwise both use the secondary color.
        if (message.getUnreadCount() > 0) {
            nameView.setTextColor(
                    getContext().getResources().getColor(R.color.primary_text_color_light));
            dateView.setTextColor(
                    getContext().getResources().getColor(R.color.link_text_color_light));
        } else {
            nameView.setTextColor(
                    getContext().getResources().getColor(R.color.secondary_text_color_light));
            dateView.setTextColor(
                    getContext().getResources().getColor(R.color.secondary_text_color_light));
        }
    }
}
