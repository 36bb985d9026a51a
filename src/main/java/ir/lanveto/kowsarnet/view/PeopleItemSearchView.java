/*
 * Renders one user in search results with an avatar, a name and a single action button whose
 * action depends on friendship. setData stores the user, draws the avatar and name, and changes
 * the button's id to add_friend or manage_circles; the click listener then dispatches on that id.
 * Adding a friend runs a BookmarkTask and, when the task reports true, opens the circle chooser
 * for the same user. The button is hidden for the current user.
 */
package ir.lanveto.kowsarnet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import com.koushikdutta.async.future.FutureCallback;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.content.BookmarkTask;
import ir.lanveto.kowsarnet.service.domain.ImageSize;
import ir.lanveto.kowsarnet.service.domain.User;
import ir.lanveto.kowsarnet.util.ImageLoader;
import ir.lanveto.kowsarnet.util.NavigationUtils;
import ir.lanveto.kowsarnet.widget.CheckableButtonEx;
import ir.lanveto.kowsarnet.widget.DataView;
import ir.lanveto.kowsarnet.widget.TextViewEx;

public class PeopleItemSearchView extends FrameLayout implements DataView<User> {
    private CircleImageView avatarView;
    private TextViewEx nameView;
    private CheckableButtonEx actionButton;

    private User data;

    public PeopleItemSearchView(Context context) {
        this(context, null);
    }

    public PeopleItemSearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PeopleItemSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.people_search_item, this);
        avatarView = (CircleImageView) findViewById(R.id.avatar);
        nameView = (TextViewEx) findViewById(R.id.name);
        actionButton = (CheckableButtonEx) findViewById(R.id.action);
        actionButton.setToggleOnClick(false);
        actionButton.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // This works because setData replaces the button's id. Until then the button keeps
            // R.id.action, which matches no case, so a tap does nothing.
            switch (v.getId()) {
                case R.id.manage_circles:
                    NavigationUtils.showCircleChooser(getContext(), data);
                    break;
                case R.id.add_friend:
                    FutureCallback<Boolean> callback = new FutureCallback<Boolean>() {
                        @Override
                        public void onCompleted(Exception e, Boolean response) {
                            // Opens the circle chooser for the user just added, but only when the
                            // task reports true.
                            if (response) {
                                NavigationUtils.showCircleChooser(getContext(), data);
                            }
                        }
                    };
                    BookmarkTask task = new BookmarkTask(data);
                    // Runs the bookmark task with the adding_friend string resource and the
                    // callback above.
                    task.runWithResourceAndCallback(getContext(), R.string.adding_friend, callback);
                    break;
            }
        }
    };

    @Override
    public void setData(User data) {
        this.data = data;
        nameView.setText(data.getName2());
        NavigationUtils.applyUserState(this.data, nameView, avatarView);

        // A gender whose id is 1 gets the ic_men_avatar placeholder; any other id, or a null
        // gender, gets ic_people_avatar.
        if (this.data.getGender()!=null && this.data.getGender().getId() == 1)
            ImageLoader.loadImage(getContext(), avatarView, data.getAvatarUrl(ImageSize.Medium), R.drawable.ic_men_avatar);
        else
            ImageLoader.loadImage(getContext(), avatarView, data.getAvatarUrl(ImageSize.Medium), R.drawable.ic_people_avatar);
        // For the current user this is the only border color set. For anyone else, the branch
        // below assigns the same color again.
        avatarView.setBorderColor(getResources().getColor(
                this.data.isFriend() ? R.color.avatar_friend_border_color_light : R.color.avatar_border_color_light));
        if (this.data!=null && this.data.isFriend()) {
            actionButton.setBackgroundResource(R.drawable.ic_action_people_light);
        } else {
            actionButton.setBackgroundResource(R.drawable.ic_add_friend_blue);
        }

        if (data.isCurrentUser())
            actionButton.setVisibility(GONE);
        else {
            actionButton.setVisibility(VISIBLE);
            // Example: a non-friend gets the add_friend id, so a tap starts the bookmark task. If
            // the same row is later given a friend, the id becomes manage_circles and a tap opens
            // the chooser directly.
            if (!data.isFriend()) {
                avatarView.setBorderColor(getContext().getResources().getColor(R.color.avatar_border_color_light));
                actionButton.setId(R.id.add_friend);
            } else {
                avatarView.setBorderColor(getContext().getResources().getColor(R.color.avatar_friend_border_color_light));
                actionButton.setId(R.id.manage_circles);
            }
        }
    }
}
