/*
 * Renders one message in a list as either a collapsed row or an expanded card. The collapsed row
 * shows the title and an attachment icon. The expanded card, used when the message is selected,
 * shows recipients, an HTML body with in-app links and attachment views. bind is the single entry
 * point: it stores the message and origin that the click listener later uses for the overflow menu
 * and the sender's profile. It then sets sender name, avatar and date and switches visibilities by
 * the selected flag. Showing an expanded message also sends an asynchronous mark-read request, and
 * unread messages get stronger name and date colours than read ones.
 */
package ir.lanveto.kowsarnet.view;

import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.service.domain.BaseResponse;
import ir.lanveto.kowsarnet.service.domain.EntityRef;
import ir.lanveto.kowsarnet.service.domain.ImageSize;
import ir.lanveto.kowsarnet.service.domain.Message;
import ir.lanveto.kowsarnet.service.domain.MessageAction;
import ir.lanveto.kowsarnet.util.NavigationUtils;
import ir.lanveto.kowsarnet.util.ImageLoader;
import ir.lanveto.kowsarnet.util.PersianDate;
import ir.lanveto.kowsarnet.widget.CheckableImageView;
import ir.lanveto.kowsarnet.widget.DataView;
import ir.lanveto.kowsarnet.widget.TextViewEx;
import ir.lanveto.kowsarnet.widget.TextViewExEmoji;

import com.koushikdutta.async.future.FutureCallback;

public class MessageItemView extends FrameLayout implements DataView<Message> {
    private CircleImageView avatarView;
    private TextViewEx nameView;
    private TextViewExEmoji titleView;
    private TextViewExEmoji fullTitleView;

    private TextViewEx dateView;
    private ImageView attachmentIcon;
    private TextViewExEmoji textView;

    private TextViewEx receptionView;
    private LinearLayout attachmentsLayout;

    /**
     * The message from the latest bind; read by the click listener and by markRead.
     */
    private Message message;
    private CheckableImageView menuButton;
    /**
     * Origin passed with the latest bind and forwarded to the message menu; setData leaves it
     * null.
     */
    private String origin;

    public MessageItemView(Context context) {
        this(context, null);
    }

    public MessageItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MessageItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        inflate(context, R.layout.message_item, this);

        avatarView = (CircleImageView) findViewById(R.id.avatar);
        avatarView.setOnClickListener(clickListener);
        nameView = (TextViewEx) findViewById(R.id.user_name);
        dateView = (TextViewEx) findViewById(R.id.date);
        attachmentIcon = (ImageView) findViewById(R.id.has_attachment);

        receptionView = (TextViewEx) findViewById(R.id.full_view_item_reception);
        WebView wvTitle = (WebView) findViewById(R.id.full_view_item_wv);
        titleView = (TextViewExEmoji) findViewById(R.id.title);
        fullTitleView = (TextViewExEmoji) findViewById(R.id.full_view_item_title);
        textView = (TextViewExEmoji) findViewById(R.id.full_view_item_text);
        // LinkMovementMethod makes the ClickableUrlSpans set on the body react to taps; without it
        // the links render but do not respond.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setLinksClickable(true);

        attachmentsLayout = (LinearLayout) findViewById(R.id.attachments);
        menuButton = (CheckableImageView) findViewById(R.id.menu_overflow);
        menuButton.setOnClickListener(clickListener);
        menuButton.setToggleOnClick(false);

    }

    // Replaces every URLSpan with a span that tries in-app routing first
    public static Spanned replaceUrlSpans(final Spanned spanned) {
        // Spans of every type are collected, and only URLSpans are swapped, keeping each one's
        // start, end and flags. The input itself is changed and returned, so it must be a
        // Spannable; bind relies on this in-place change and ignores the return value.
        final Object[] spans = spanned.getSpans(0, spanned.length(), Object.class);

        for (final Object span : spans) {
            final int start = spanned.getSpanStart(span);
            final int end = spanned.getSpanEnd(span);
            final int flags = spanned.getSpanFlags(span);

            if (span instanceof URLSpan) {
                final URLSpan urlSpan = (URLSpan) span;
                final Spannable spannable = (Spannable) spanned;

                spannable.removeSpan(span);
                spannable.setSpan(new ClickableUrlSpan(urlSpan.getURL()), start, end, flags);
            }
        }

        return spanned;
    }

    /**
     * Both actions read the message stored by the latest bind, so a click refers to what is
     * currently shown.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {

                case R.id.menu_overflow:
                    NavigationUtils.showMessageMenu(v.getContext(), message, false, v, origin);
                    break;
                case R.id.avatar:
                    NavigationUtils.showProfileById(getContext(), message.getSender().getId());

                    break;
            }

        }
    };

    @Override
    public void setData(Message item) {
        // Binding through setData passes no origin.
        bind(item, null);
    }

    private void markRead() {
        // The message is captured in a local so the callback updates the message that was
        // requested, even if this view is rebound to another message before the response arrives.
        final Message target = message;
        MessageAction.MarkRead.doActionAsync(target, false,
                new FutureCallback<BaseResponse<EntityRef>>() {
                    @Override
                    public void onCompleted(Exception e, BaseResponse<EntityRef> response) {
                        // Only a successful response with a non-null result updates local state;
                        // failures and exceptions are dropped without notice.
                        if (response != null && response.isSuccess() &&
                                response.getResult() != null) {
                            MessageAction.MarkRead.onActionDoneSuccessfully(target, response, false, true);
                        }
                    }
                });
    }

    private void addAttachments(Message message, LinearLayout parent) {
        Context context = parent.getContext();
        // Old attachment views are removed first so rebinding a recycled row does not duplicate
        // them.
        parent.removeAllViews();

        View attachmentView;
        for (Message.MessageAttachment a : message.getAttachments()) {

            // Each attachment becomes a FileAttachmentView with no icon, size label, gender or
            // related post, and with position 0. The title is also passed as the last argument.
            attachmentView = ItemViewFactory.getInstance().createTextPostView(
                    context,
                    a.getTitle(),
                    a.getId(),
                    a.getUrl(),
                    null,
                    0,
                    null,
                    a.getType(),
                    null,
                    a.getMimeType(),
                    a.getSizeInBytes(),
                    null,a.getTitle());

            parent.addView(attachmentView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    public void bind(Message m, String origin) {
        message = m;
        this.origin = origin;
        // A message with a null or empty title falls back to its description; for example, title
        // "" and description "Hi" gives "Hi".
        String title = m.getTitle();
        if (title == null || title.length() == 0) {
            title = m.getDescription();
        }
        if (message.getSender() != null)
            NavigationUtils.applyUserState(message.getSender(), nameView, avatarView);
        // Gender id 1 selects the men placeholder while the avatar loads, and any other or missing
        // gender uses the people placeholder. A missing sender gets that placeholder with no image
        // load at all.
        if (message.getSender() != null && message.getSender().getGender() != null && message.getSender().getGender().getId() == 1)
            ImageLoader.loadImage(getContext(), avatarView,
                    message.getSender().getAvatarUrl(ImageSize.Medium), R.drawable.ic_men_avatar);
        else if (message.getSender() != null)
            ImageLoader.loadImage(getContext(), avatarView,
                    message.getSender().getAvatarUrl(ImageSize.Medium), R.drawable.ic_people_avatar);
        else
            avatarView.setImageResource(R.drawable.ic_people_avatar);

        avatarView.setBorderColor(
                getResources().getColor(message.getSender() != null && message.getSender().isFriend() ?
                        R.color.avatar_friend_border_color_light : R.color.avatar_border_color_light));

        nameView.setText(message.getSender() != null ? message.getSender().getName2() : "");
        dateView.setText(PersianDate.format(message.getTimeCreated()));
        // Needs a positive attach count and a non-null, non-empty list; a count of 3 with a null
        // list still counts as no attachments.
        boolean hasAttachments = message.getAttachCount() > 0 && message.getAttachments() != null && message.getAttachments().size() > 0;

        // A selected message is expanded and marked as read
        if (this.message.isSelected()) {
            markRead();
            titleView.setVisibility(GONE);
            attachmentIcon.setVisibility(GONE);
            receptionView.setVisibility(VISIBLE);
            fullTitleView.setVisibility(VISIBLE);
            textView.setVisibility(VISIBLE);
            // "To me" is used only when the sole recipient is the current user. With two
            // recipients A and B, the line reads the to string, a space, then A and B joined by
            // the comma string. With no recipient list it is the to string followed by a space.
            if (m.getRecipients() != null && m.getRecipients().size() == 1 && m.getRecipients().get(0).isCurrentUser()) {
                receptionView.setText(R.string.to_me);
            } else {
                String to = m.getRecipients() == null ? "" :
                        TextUtils.join(getContext().getString(R.string.comma), m.getRecipients());
                receptionView.setText(getContext().getString(R.string.to) + " " + to);
            }

            fullTitleView.setText(title == null ? "" : title);
            // The body is set only when the description is not empty; otherwise textView
            // is cleared.
            if (!org.apache.commons.lang3.StringUtils.isEmpty(m.getDescription())) {
                // Highlighting is applied to the raw description before HTML parsing. URLSpans are
                // then replaced in place, and the result is copied into a SpannableStringBuilder
                // so the text view gets a spannable buffer.
                Spanned spanned = Html.fromHtml(NavigationUtils.highlightSpans(m.getDescription()));
                replaceUrlSpans(spanned);
                final SpannableStringBuilder body = new SpannableStringBuilder(spanned);
                textView.setText(body, TextView.BufferType.SPANNABLE);
            } else {
                textView.setText("");
            }

            if (!hasAttachments) {
                attachmentsLayout.setVisibility(GONE);
            } else {
                attachmentsLayout.setVisibility(View.VISIBLE);
                addAttachments(m, attachmentsLayout);
            }
        } else {
            // The collapsed branch hides every expanded part, so a row that was expanded before
            // rebinding returns to the short form.
            titleView.setVisibility(VISIBLE);

            receptionView.setVisibility(GONE);
            fullTitleView.setVisibility(GONE);
            textView.setVisibility(GONE);
            attachmentsLayout.setVisibility(GONE);
            titleView.setText(title == null ? "" : title);
            if (!hasAttachments) {
                attachmentIcon.setVisibility(View.GONE);
            } else {
                attachmentIcon.setVisibility(View.VISIBLE);
            }
        }

        // Unread messages get a primary-coloured name and a link-coloured date; read ones get
        // secondary for both. The colours are set on every bind so recycled rows do not keep old
        // colours.
        if (!m.isRead()) {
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

    /**
     * URLSpan whose click first offers the URL to NavigationUtils.routeLink with an empty third
     * argument.
     */
    static class ClickableUrlSpan extends URLSpan {

        public ClickableUrlSpan(String url) {
            super(url);
        }

        // Falls back to the default link handling when the app cannot route the URL itself
        @Override
        public void onClick(View v) {
            if (!NavigationUtils.routeLink(v.getContext(), getURL(), "")) {
                try {
                    // The default URLSpan click opens the URL with a view intent; an exception
                    // from it, such as no app able to handle the URL, is printed and ignored.
                    super.onClick(v);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }
}
