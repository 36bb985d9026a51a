/*
 * Shows one entry of a user ranking: name, rank, score line, avatar and an action button. setData
 * fills these from a RankingEntry and its person, and makes the button either add-friend or
 * manage-circles by changing its view id. The shared click listener dispatches on that id: it adds
 * the user as a friend through a BookmarkTask or opens the circle chooser. The constructor turns
 * off the button's own toggling on click.
 */
package ir.lanveto.kowsarnet.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.content.BookmarkTask;
import ir.lanveto.kowsarnet.service.domain.ImageSize;
import ir.lanveto.kowsarnet.service.domain.RankingEntry;
import ir.lanveto.kowsarnet.service.domain.User;
import ir.lanveto.kowsarnet.util.ImageLoader;
import ir.lanveto.kowsarnet.util.NavigationUtils;
import ir.lanveto.kowsarnet.widget.CheckableButtonEx;
import ir.lanveto.kowsarnet.widget.DataView;
import ir.lanveto.kowsarnet.widget.TextViewEx;

import java.util.List;

public class TopPeopleView extends FrameLayout implements DataView<RankingEntry> {

    private CircleImageView avatar;
    private TextViewEx nameView, rankView, scoreView;
    private Context context;
    private RankingEntry data;
    private CheckableButtonEx actionButton;
    private User user;

    public TopPeopleView(Context context) {
        this(context, null);
    }

    public TopPeopleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public void setData(final RankingEntry data) {
        final User user = data.getPerson();
        this.user = user;
        this.data = data;

        nameView.setText(user.getName2());
        // getRank() becomes text by appending an empty string. The score is placed into the
        // R.string.top_user_score_title format string.
        rankView.setText(this.data.getRank()+"");
        scoreView.setText(String.format(context.getResources().getString(R.string.top_user_score_title), this.data.getScore()));

        NavigationUtils.applyUserState(user, nameView, avatar);
        // Gender id 1 uses the men placeholder; a null gender or any other id uses the people
        // placeholder. The medium avatar URL is loaded.
        if (user.getGender() != null && user.getGender().getId() == 1)
            ImageLoader.loadImage(context, avatar, user.getAvatarUrl(ImageSize.Medium), R.drawable.ic_men_avatar);
        else
            ImageLoader.loadImage(context, avatar, user.getAvatarUrl(ImageSize.Medium), R.drawable.ic_people_avatar);
        avatar.setBorderColor(getResources().getColor(user.isFriend() ? R.color.avatar_friend_border_color_light : R.color.avatar_border_color_light));
        // The current user gets no button. For anyone else, the border colour is set again to
        // match friendship, and the button's id is swapped so the click listener knows which
        // action to run.
        if (user.isCurrentUser()) {
            actionButton.setVisibility(GONE);
        } else {
            actionButton.setVisibility(VISIBLE);
            if (!user.isFriend()) {
                avatar.setBorderColor(getContext().getResources().getColor(R.color.avatar_border_color_light));
                actionButton.setId(R.id.add_friend);
                actionButton.setText(R.string.add_friend);
            } else {
                avatar.setBorderColor(getContext().getResources().getColor(R.color.avatar_friend_border_color_light));
                actionButton.setId(R.id.manage_circles);
                // For a friend, the button lists the user's circles, each by its toString, joined
                // by the R.string.comma text and a space. With a null list or no circles, the text
                // is empty and the manage_circles string is shown instead.
                List<ir.lanveto.kowsarnet.service.domain.Group2> circles = user.getCircles();
                String text = "";
                if (circles != null)
                    text = TextUtils.join(getContext().getString(R.string.comma) +" ", circles);
                if (text.length() > 0)
                    actionButton.setText(text);
                else
                    actionButton.setText(getContext().getResources().getString(R.string.manage_circles));
            }
        }
    }

    private View.OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dispatches on the id that setData gave the button; any other id does nothing.
            switch (v.getId()) {
                case R.id.add_friend:
                    BookmarkTask task = new BookmarkTask(user);
                    task.runWithResource(getContext(), R.string.adding_friend);
                    break;
                case R.id.manage_circles:
                    NavigationUtils.showCircleChooser(getContext(), user);
                    break;
            }
        }
    };

    public TopPeopleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.top_people_item, this);
        this.context = getContext();
        avatar = (CircleImageView) findViewById(R.id.avatar);
        nameView = (TextViewEx) findViewById(R.id.name);
        rankView = (TextViewEx) findViewById(R.id.txtRank);
        scoreView = (TextViewEx) findViewById(R.id.txtScore);
        actionButton = (CheckableButtonEx) findViewById(R.id.action);
        actionButton.setToggleOnClick(false);
        actionButton.setOnClickListener(clickListener);
    }

}
