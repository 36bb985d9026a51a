/*
 * Displays a user taken from an ActionItem: name, a type icon from the item, an avatar placeholder
 * chosen by gender, and a single action button. The button's view id is switched by friendship
 * state, and the shared click listener dispatches on that id. The same button therefore either
 * starts an add-friend task or opens the circle chooser. setData must run before the button is
 * tapped, since the listener reads the stored user.
 */
package ir.lanveto.kowsarnet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import de.hdodenhof.circleimageview.CircleImageView;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.content.BookmarkTask;
import ir.lanveto.kowsarnet.service.domain.ActionItem;
import ir.lanveto.kowsarnet.service.domain.ImageSize;
import ir.lanveto.kowsarnet.service.domain.User;
import ir.lanveto.kowsarnet.util.ImageLoader;
import ir.lanveto.kowsarnet.util.NavigationUtils;
import ir.lanveto.kowsarnet.widget.CheckableButtonEx;
import ir.lanveto.kowsarnet.widget.TextViewEx;

import com.koushikdutta.async.future.FutureCallback;

public class PersonView extends FrameLayout {

    private CircleImageView avatarView;
    private TextViewEx nameView;
    private ImageView typeIcon;
    private CheckableButtonEx actionButton;

    /**
     * The ActionItem's owner, set by setData and read by the click listener and
     * updateActionButton.
     */
    private User person;
    private ActionItem personItem;

    public PersonView(Context context) {
        this(context, null);
    }

    public PersonView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PersonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        inflate(context, R.layout.activty_person_view_post, this);

        avatarView = (CircleImageView) findViewById(R.id.avatar);
        nameView = (TextViewEx) findViewById(R.id.user_name);
        typeIcon = (ImageView) findViewById(R.id.imgType);
        actionButton = (CheckableButtonEx) findViewById(R.id.action);
        actionButton.setToggleOnClick(false);
        actionButton.setOnClickListener(clickListener);
    }

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {

                // Reached only after updateActionButton has given the button this id. The
                // BookmarkTask runs with the adding-friend text, and on success the circle chooser
                // opens for the same user.
                case R.id.add_friend:
                    FutureCallback<Boolean> resultCallback = new FutureCallback<Boolean>() {
                        @Override
                        public void onCompleted(Exception e, Boolean success) {
                            if (success) {
                                NavigationUtils.showCircleChooser(getContext(), person);
                            }
                        }
                    };
                    new BookmarkTask(person).runWithResourceAndCallback(getContext(),
                            R.string.adding_friend, resultCallback);
                    break;
                case R.id.manage_circles:
                    NavigationUtils.showCircleChooser(getContext(), person);
                    break;
            }

        }
    };

    // The action button's id switches between "add friend" and "manage circles"
    private void updateActionButton() {
        // The current user gets no button at all. For others, a non-friend gets the add-friend id
        // and icon, and a friend gets manage-circles. After setId the button is no longer found by
        // findViewById(R.id.action).
        if (person.isCurrentUser()) {
            actionButton.setVisibility(View.GONE);
        } else {
            actionButton.setVisibility(View.VISIBLE);

            if (!person.isFriend()) {
                actionButton.setId(R.id.add_friend);
                actionButton.setBackgroundResource(R.drawable.ic_add_friend_blue);

            } else {
                actionButton.setId(R.id.manage_circles);
                actionButton.setBackgroundResource(R.drawable.ic_action_people_light);
            }
        }
    }

    public void setData(ActionItem person) {
        personItem = person;
        this.person = person.getOwner();
        nameView.setText(this.person.getName2());

        typeIcon.setBackgroundResource(personItem.getIcon());
        // Gender id 1 selects the men placeholder; any other or missing gender uses the people
        // placeholder. Both cases load the small avatar size.
        if (this.person.getGender() != null && this.person.getGender().getId() == 1)
            ImageLoader.loadImage(getContext(), avatarView,
                    this.person.getAvatarUrl(ImageSize.Small), R.drawable.ic_men_avatar);
        else
            ImageLoader.loadImage(getContext(), avatarView,
                    this.person.getAvatarUrl(ImageSize.Small), R.drawable.ic_people_avatar);

        avatarView.setBorderColor(
                getContext().getResources().getColor(this.person.isFriend() ?
                        R.color.avatar_friend_border_color_light : R.color.avatar_border_color_light));

        // Runs after the name and avatar have been set, so whatever it changes on those views is
        // applied last.
        NavigationUtils.applyUserState(this.person, nameView, avatarView);

        // Called last so the button reflects the user just stored.
        updateActionButton();
    }

}
