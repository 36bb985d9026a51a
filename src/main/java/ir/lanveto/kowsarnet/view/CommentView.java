/*
 * CommentView renders one comment: the author's avatar, name, status badge and role badges, the
 * comment text with inline emoji images, the relative time, the like state and count, the mobile
 * marker, and the reply button. bind copies the Post and Comment into fields and fills every part
 * of the view. One shared actionListener, registered in the constructor, routes clicks by view id
 * to profile, likers dialog, comment menu, reply event or like task. Those handlers read the
 * fields set by bind, so bind must run before the view can be clicked. bind also clears the badges
 * it added earlier, so the same view can be bound again.
 */
package ir.lanveto.kowsarnet.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.koushikdutta.async.future.FutureCallback;

import de.hdodenhof.circleimageview.CircleImageView;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.app.CommentsDialog;
import ir.lanveto.kowsarnet.content.DomainActionTask;
import ir.lanveto.kowsarnet.content.EventType;
import ir.lanveto.kowsarnet.content.SelectionHolder;
import ir.lanveto.kowsarnet.service.domain.Comment;
import ir.lanveto.kowsarnet.service.domain.CommentAction;
import ir.lanveto.kowsarnet.service.domain.ImageSize;
import ir.lanveto.kowsarnet.service.domain.Post;
import ir.lanveto.kowsarnet.service.domain.MenuItem2;
import ir.lanveto.kowsarnet.service.domain.UserRole;
import ir.lanveto.kowsarnet.util.AppUtils;
import ir.lanveto.kowsarnet.util.ImageLoader;
import ir.lanveto.kowsarnet.util.NavigationUtils;
import ir.lanveto.kowsarnet.util.PersianLocale;
import ir.lanveto.kowsarnet.widget.CheckableButtonEx;
import ir.lanveto.kowsarnet.widget.ExpandableTextViewWithCharEmoji;
import ir.lanveto.kowsarnet.widget.StatusTextView;
import ir.lanveto.kowsarnet.widget.TextViewEx;

import org.apache.commons.io.FilenameUtils;
import de.greenrobot.event.EventBus;
import org.ocpsoft.prettytime.PrettyTime;

import java.util.Calendar;
import java.util.List;

public class CommentView extends FrameLayout {

    private Context context;
    private final CircleImageView  avatarView;
    private Comment comment;
    private final TextView timeView;
    private final TextViewEx userNameView;
    private final ExpandableTextViewWithCharEmoji commentTextView;
    private CheckableButtonEx likeButton;
    private TextView likesCountView;
    private ImageView mobileOriginatedView;
    private FrameLayout rulesLayout;
    private ImageView maleIcon;
    private ImageView menuButton, replyButton;
    private List<MenuItem2> rules;
    private Post post;

    // Maps an emoji image source to a bundled "emoji_" drawable sized to the text line.
    private Html.ImageGetter emojiGetter = new Html.ImageGetter() {
        public Drawable getDrawable(String source) {

            if (source == null)
                return null;

            Drawable d = null;
            try {
                // For example, the source "a/b/smile-face.png" gives the base name "smile-face",
                // then "smile_face", and the lookup is for the drawable "emoji_smile_face".
                String res = FilenameUtils.getBaseName(source).replaceAll("-", "_");
                int resId = getContext().getResources().getIdentifier("emoji_" + res, "drawable", getContext().getPackageName());

                // getIdentifier returns 0 for an unknown name, so an unmatched emoji yields null
                // and no image is drawn.
                if (resId > 0) {
                    d = getResources().getDrawable(resId);
                    // Square bounds: line height minus the normal item padding. With a 48 px line
                    // and 8 px padding the emoji is 40x40.
                    int size = commentTextView.getLineHeight() - getResources().getDimensionPixelSize(R.dimen.item_padding_normal);
                    d.setBounds(0, 0, size, size);
                }
            } catch (Exception ex) {
                // Any failure in lookup or sizing also yields null rather than breaking the whole
                // HTML render.
                d = null;
            }

            return d;
        }
    };

    private void addStatusLabel() {
        LinearLayout statusLayout = (LinearLayout) findViewById(R.id.ln_status);
        // Walks the children backwards so removing one does not shift the indices still to be
        // visited. Only StatusTextView children are removed, so the other children of ln_status
        // stay.
        for (int i = statusLayout.getChildCount() - 1; i >= 0; i--)
            if (statusLayout.getChildAt(i) instanceof StatusTextView)
                statusLayout.removeViewAt(i);
        if (comment.getOwner().getPersonStatus() != null && comment.getOwner().getPersonStatus().isShow()) {
            StatusTextView textView = new StatusTextView(context);
            // The badge background string is parsed with Color.parseColor, which throws on a
            // string it cannot parse.
            textView.setTextColor(Color.parseColor(comment.getOwner().getPersonStatus().getBadge().getBackground()));
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String message = comment.getOwner().getPersonStatus().getBadge().getTooltip();
                    // The tooltip toast shows only for a non-empty message.
                    if (message != null && !message.equals(""))
                        AppUtils.showShortToast(context, message).show();
                }
            });
            statusLayout.addView(textView);
        }
    }

    private OnClickListener actionListener = new OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                // Tapping the like count opens the dialog listing likers for this comment id.
                case R.id.comment_likes_count:
                    CommentsDialog.show(getContext(), comment.getId());
                    break;
                case R.id.comment_like:

                    // Toggle optimistically; the callback restores the state from the comment.
                    if (comment.isCurrentUserLiked()) {
                        // The constructor disables the button's own toggle, so its checked state
                        // changes only through these explicit setChecked calls.
                        likeButton.setChecked(false);
                    } else {
                        likeButton.setChecked(true);
                    }

                    CommentAction action = CommentAction.Like;
                    // The task gets the post, the comment and the Like action. The button is
                    // already flipped before the result arrives.
                    new DomainActionTask(post, comment, action).runWithCallback(v.getContext(), new FutureCallback<Boolean>() {

                        @Override
                        public void onCompleted(Exception e, Boolean success) {

                            // Both branches do the same thing: they read the like flag and count
                            // back from the comment object, so the view ends up matching the
                            // comment whatever the outcome.
                            if (success) {

                                if (comment.isCurrentUserLiked()) {
                                    likeButton.setChecked(true);
                                } else {
                                    likeButton.setChecked(false);
                                }


                                if (comment.getLikedCount() > 0) {
                                    likesCountView.setText(NavigationUtils.fromHtml(NavigationUtils.highlightWord(String.valueOf(comment.getLikedCount())), null));
                                    likesCountView.setVisibility(VISIBLE);
                                } else
                                    likesCountView.setVisibility(INVISIBLE);
                            } else {
                                if (comment.isCurrentUserLiked()) {
                                    likeButton.setChecked(true);
                                } else {
                                    likeButton.setChecked(false);
                                }

                                if (comment.getLikedCount() > 0) {
                                    likesCountView.setText(NavigationUtils.fromHtml(NavigationUtils.highlightWord(String.valueOf(comment.getLikedCount())), null));
                                    likesCountView.setVisibility(VISIBLE);
                                } else
                                    likesCountView.setVisibility(INVISIBLE);
                            }

                        }


                    });

                    break;
                case R.id.comment_user_profile:
                    NavigationUtils.showProfileById(getContext(), comment.getOwner().getId());
                    break;
                case R.id.comment_menu:
                    NavigationUtils.showCommentMenu(v.getContext(), post, comment, v);
                    break;
                case R.id.comment_reply_ic:
                    // Reply goes through the EventBus as a SelectionHolder carrying the post, the
                    // comment's owner and EventType.ADD. Whatever subscribes to it handles the
                    // reply.
                    EventBus.getDefault().post(new SelectionHolder(post, comment.getOwner(), EventType.ADD));
                    break;
                case R.id.ic_male:
                    AppUtils.showLongToastRes(getContext(), R.string.male_user_msg).show();
                    break;
            }
        }
    };

    public CommentView(Context context) {
        this(context, null);
    }

    public CommentView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public CommentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        inflate(context, R.layout.comment, this);
        avatarView = (CircleImageView) findViewById(R.id.comment_user_profile);
        commentTextView = (ExpandableTextViewWithCharEmoji) findViewById(R.id.commentText);
        userNameView = (TextViewEx) findViewById(R.id.comment_user_name);
        timeView = (TextView) findViewById(R.id.comment_relative_time);
        likeButton = (CheckableButtonEx) findViewById(R.id.comment_like);
        likesCountView = (TextView) findViewById(R.id.comment_likes_count);
        // The six clickable views (likes count, like, avatar, male icon, menu and reply) all share
        // actionListener, so their ids must match its cases.
        likesCountView.setOnClickListener(actionListener);
        likeButton.setOnClickListener(actionListener);
        avatarView.setOnClickListener(actionListener);
        likeButton.setToggleOnClick(false);
        mobileOriginatedView = (ImageView) findViewById(R.id.mobile_originated);
        rulesLayout = (FrameLayout) findViewById(R.id.fl_rules);
        maleIcon = (ImageView) findViewById(R.id.ic_male);
        menuButton = (ImageView) findViewById(R.id.comment_menu);
        replyButton = (ImageView) findViewById(R.id.comment_reply_ic);
        maleIcon.setOnClickListener(actionListener);
        menuButton.setOnClickListener(actionListener);
        replyButton.setOnClickListener(actionListener);

    }

    private void updateReplyVisibility() {
        boolean isVisible = false;
        // The reply button shows only when the comment's actions include Reply. A null or empty
        // action list hides it with GONE.
        if (comment != null && comment.getActions() != null
                && comment.getActions().size() > 0 && comment.getActions().contains(CommentAction.Reply)) {
            isVisible = true;
        }
        this.replyButton.setVisibility(isVisible ? VISIBLE : GONE);
    }

    /**
     * Builds a fresh horizontal row of round badges, one per rule, then replaces the current
     * contents of rulesLayout with it. Rebinding therefore never stacks old badges.
     */
    private void setRules(List<MenuItem2> rulesList) {

        rules = null;
        rules = rulesList;
        LinearLayout tempLayout = new LinearLayout(context);
        tempLayout.setOrientation(LinearLayout.HORIZONTAL);
        tempLayout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

        for (int i = 0; i < rules.size(); i++) {
            final TextViewEx ruleView = new TextViewEx(context);

            // The rule key maps to a UserRole for the badge background. A role not listed here
            // keeps the default TextViewEx background.
            switch (UserRole.fromName(rules.get(i).getKey())) {

                case CulturalAssistant:
                    ruleView.setBackgroundResource(R.drawable.ic_rules_cultural_assistant);
                    break;
                case EducationalAssistant:
                    ruleView.setBackgroundResource(R.drawable.ic_rules_educational_assistant);
                    break;
                case Graduate:
                    ruleView.setBackgroundResource(R.drawable.ic_rules_graduate);
                    break;
                case Professor:
                    ruleView.setBackgroundResource(R.drawable.ic_rules_professor);
                    break;
                case ProvinceCalturalAssistant:
                    ruleView.setBackgroundResource(R.drawable.ic_rules_province_caltural_assistant);
                    break;
                case ProvinceEducationalAssistant:
                    ruleView.setBackgroundResource(R.drawable.ic_rules_province_educational_assistant);
                    break;
                case ProvinceResearchAssistant:
                    ruleView.setBackgroundResource(R.drawable.ic_rules_province_research_assistant);
                    break;
                case ResearchAssistant:
                    ruleView.setBackgroundResource(R.drawable.ic_rules_research_assistant);
                    break;
                case SchoolManager:
                    ruleView.setBackgroundResource(R.drawable.ic_rules_school_manager);
                    break;
                case SystemicUser:
                    ruleView.setBackgroundResource(R.mipmap.ic_rules_systemic_user_icon);
                    break;
                case UserCurrentLevel:
                    ruleView.setBackgroundResource(R.drawable.ic_rules_user_current_level);
                    break;
                default:
                    break;
            }

            // Only rules whose icon type is "text" put their icon string inside the badge. Others
            // show just the background.
            if (rules.get(i).getIconType().equals("text")) {
                ruleView.setText(rules.get(i).getIcon());
            }

            // Every badge is a square of circle_avatar_rules_size, with horizontal margins and a
            // pixel text size from the same dimension set.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) context.getResources().getDimension(R.dimen.circle_avatar_rules_size), (int) context.getResources().getDimension(R.dimen.circle_avatar_rules_size));
            lp.setMargins((int) context.getResources().getDimension(R.dimen.circle_avatar_rules_margin), 0, (int) context.getResources().getDimension(R.dimen.circle_avatar_rules_margin), 0);
            ruleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_size_circle_avatar_rules));
            ruleView.setLayoutParams(lp);
            ruleView.setGravity(Gravity.CENTER);
            ruleView.setTextColor(Color.WHITE);
            ruleView.setTypeface(AppUtils.getDefaultTypeface());
            // The view id doubles as the index of its rule for the tooltip.
            ruleView.setId(i);
            ruleView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The listener reads the rules field, so it shows the tooltip from the list
                    // stored by the most recent setRules.
                    AppUtils.showLongToast(context, rules.get(ruleView.getId()).getTooltip()).show();
                }
            });

            tempLayout.addView(ruleView);
        }
        rulesLayout.removeAllViewsInLayout();
        rulesLayout.addView(tempLayout);
    }

    public Comment getData() {
        return comment;
    }

    public void bind(Post post, Comment comment) {
        this.post = post;
        this.comment = comment;

        addStatusLabel();

        // The comment HTML is rendered with emojiGetter, so emoji image tags become bundled
        // drawables.
        Spanned text = NavigationUtils.fromHtml(comment.getText(), emojiGetter);
        commentTextView.setText(text);

        // Gender id 1 picks the men's avatar placeholder and shows the male icon. Any other id, or
        // no gender, uses the generic placeholder and hides the icon.
        if (comment.getOwner().getGender() != null && comment.getOwner().getGender().getId() == 1) {
            ImageLoader.loadImage(context, avatarView, comment.getOwner().getAvatarUrl(ImageSize.Small), R.drawable.ic_men_avatar);
            maleIcon.setVisibility(View.VISIBLE);
        } else {
            ImageLoader.loadImage(context, avatarView, comment.getOwner().getAvatarUrl(ImageSize.Small), R.drawable.ic_people_avatar);
            maleIcon.setVisibility(View.GONE);
        }

        userNameView.setText(comment.getOwner().getName2());
        // The avatar border uses the friend color when the owner is a friend.
        avatarView.setBorderColor(getResources().getColor(comment.getOwner().isFriend() ? R.color.avatar_friend_border_color_light : R.color.avatar_border_color_light));

        if (comment.getOwner() != null)
            NavigationUtils.applyUserState(comment.getOwner(), userNameView, avatarView);


        // A comment date in the future is shown as now.
        final Calendar now = Calendar.getInstance();
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(comment.getCommentDate());

        Calendar cal = calendar.after(now) ? now : calendar;
        // PrettyTime formats the clamped date relative to now in the Farsi locale.
        PrettyTime prettyTime = new PrettyTime(PersianLocale.FARSI_IR);

        timeView.setText(prettyTime.format(cal.getTime()));
        // Sets the like button from the server flag. This also resets any state left from a
        // previous bind.
        likeButton.setChecked(comment.isCurrentUserLiked());

        if (comment.getLikedCount() > 0) {
            likesCountView.setText(NavigationUtils.fromHtml(NavigationUtils.highlightWord(String.valueOf(comment.getLikedCount())), null));
            likesCountView.setVisibility(VISIBLE);
        } else
            likesCountView.setVisibility(INVISIBLE);

        // A null or empty rules list clears and hides the rules row.
        if (comment.getOwner().getListRules() != null && comment.getOwner().getListRules().size() > 0) {
                rulesLayout.setVisibility(View.VISIBLE);
                setRules(comment.getOwner().getListRules());

            } else {
                rulesLayout.removeAllViewsInLayout();
                rulesLayout.setVisibility(View.GONE);
            }

        // The mobile icon shows only for comments created from mobile.
        mobileOriginatedView.setVisibility(comment.isCreatedByMobile() ? VISIBLE : GONE);

        updateReplyVisibility();

    }


}
