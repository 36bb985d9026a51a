/*
 * Binds a User into a people-list row with an avatar, a name, optional recommendation texts and
 * one or two action buttons. setData decides what shows and re-ids the action button as add_friend
 * or manage_circles, and the shared click listener switches on that id. Adding a friend runs a
 * bookmark task and opens the circle chooser on success, managing circles opens the chooser
 * directly, and the ignore button runs a removal task with the "ignore" mode string. The ignore
 * button stays hidden unless the boolean constructor asks to show it.
 */
package ir.lanveto.kowsarnet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.content.BookmarkTask;
import ir.lanveto.kowsarnet.content.RemoveItemTask;
import ir.lanveto.kowsarnet.service.domain.ImageSize;
import ir.lanveto.kowsarnet.service.domain.User;
import ir.lanveto.kowsarnet.util.ImageLoader;
import ir.lanveto.kowsarnet.util.NavigationUtils;
import ir.lanveto.kowsarnet.widget.CheckableButtonEx;
import ir.lanveto.kowsarnet.widget.DataView;
import ir.lanveto.kowsarnet.widget.TextViewEx;

import com.koushikdutta.async.future.FutureCallback;

public class PeopleItemView extends FrameLayout implements DataView<User> {
    private User data;
    private CircleImageView avatarView;

    private CheckableButtonEx actionButton;
    private CheckableButtonEx ignoreButton;
    private TextViewEx nameView;
    private TextView recommendReasonView, recommendContentView;
    /**
     * Hidden by default; only the constructor taking a boolean changes it, and setData reads it on
     * every bind.
     */
    private boolean hideIgnoreButton = true;

    public PeopleItemView(Context context, boolean hideIgnoreButton) {
        this(context, null);
        // This is set after the chained constructor returns, which works because nothing reads it
        // until setData.
        this.hideIgnoreButton = hideIgnoreButton;
    }

    public PeopleItemView(Context context) {
        this(context, null);
    }

    public PeopleItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PeopleItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(context, R.layout.people_item, this);
        avatarView = (CircleImageView) findViewById(R.id.avatar);
        nameView = (TextViewEx) findViewById(R.id.name);
        recommendReasonView = (TextView) findViewById(R.id.recommend_reason);
        recommendContentView = (TextView) findViewById(R.id.recommend_content);
        actionButton = (CheckableButtonEx) findViewById(R.id.action);
        // Both buttons keep their checked state under code control instead of toggling on tap.
        // Their clicks go to the one listener below, which tells them apart by view id.
        actionButton.setToggleOnClick(false);
        actionButton.setOnClickListener(clickListener);

        ignoreButton = (CheckableButtonEx) findViewById(R.id.ignore_recommend);
        ignoreButton.setToggleOnClick(false);
        ignoreButton.setOnClickListener(clickListener);
    }

    public User getData() {
        return data;
    }

    public CheckableButtonEx getIgnoreBtn() {
        return ignoreButton;
    }


    @Override
    public void setData(User data) {
        this.data = data;

        nameView.setText(data.getName2());

        // UI alter
        NavigationUtils.applyUserState(this.data, nameView, avatarView);

        // gender value 1 gets the male placeholder avatar
        if (data.getGender() != null && data.getGender().getId() == 1) {
            ImageLoader.loadImage(getContext(), avatarView, data.getAvatarUrl(ImageSize.Medium), R.drawable.ic_men_avatar);
        } else {
            ImageLoader.loadImage(getContext(), avatarView, data.getAvatarUrl(ImageSize.Medium), R.drawable.ic_people_avatar);
        }

        // Friends get the friend border colour so they stand out from other users.
        avatarView.setBorderColor(getResources().getColor(this.data.isFriend() ? R.color.avatar_friend_border_color_light : R.color.avatar_border_color_light));

        // This is applied before the friend check below, which can hide the ignore button again
        // even when this step shows it.
        if (hideIgnoreButton) {
            ignoreButton.setVisibility(GONE);
        } else {
            ignoreButton.setVisibility(VISIBLE);
        }

        // Each recommendation text view is shown only when its value is non-null, and is set to
        // GONE otherwise so it takes no space.
        if (data.getRecommendReason() != null) {
            recommendReasonView.setText(data.getRecommendReason());
            recommendReasonView.setVisibility(VISIBLE);
        } else {
            recommendReasonView.setVisibility(GONE);
        }

        if (data.getRecommendContent() != null) {
            recommendContentView.setText(data.getRecommendContent());
            recommendContentView.setVisibility(VISIBLE);
        } else {
            recommendContentView.setVisibility(GONE);
        }

        // The current user gets no action button at all. Other users get add-friend when they are
        // not yet a friend, or circle management when they already are, and in that case the
        // ignore button is hidden.
        if (data.isCurrentUser()) {
            actionButton.setVisibility(View.GONE);
        } else {
            actionButton.setVisibility(View.VISIBLE);
            if (!data.isFriend()) {
                // The id is changed instead of being kept in a field because the click listener
                // switches on view.getId(). A reused row flips the id on each bind.
                actionButton.setId(R.id.add_friend);
                actionButton.setBackgroundResource(R.drawable.ic_add_friend_blue);
            } else {
                ignoreButton.setVisibility(View.GONE);
                actionButton.setId(R.id.manage_circles);
                actionButton.setBackgroundResource(R.drawable.ic_action_people_light);
            }
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.add_friend:
                    // The circle chooser opens only once the bookmark task reports success, so a
                    // failed add leaves the row as it was.
                    FutureCallback<Boolean> callback = new FutureCallback<Boolean>() {
                        @Override
                        public void onCompleted(Exception e, Boolean result) {
                            if (result) {
                                NavigationUtils.showCircleChooser(getContext(), data);
                            }
                        }
                    };
                    BookmarkTask task = new BookmarkTask(data);
                    task.runWithResourceAndCallback(getContext(), R.string.adding_friend, callback);
                    break;
                case R.id.manage_circles:
                    NavigationUtils.showCircleChooser(getContext(), data);
                    break;

                case R.id.ignore_recommend:
                    RemoveItemTask task2 = new RemoveItemTask(data, "ignore");
                    task2.runWithResource(getContext(), R.string.ignore_recommend);
                    break;
            }
        }
    };
}
