/*
 * Shows one pending membership request with the requester's name and avatar, plus accept and
 * reject buttons. bind stores the group and the requesting profile. A single shared click listener
 * dispatches on the tapped view's id: accept and reject each start a GroupActionTask for that
 * group and the requester's id with a progress message, and tapping the avatar opens the
 * requester's profile. The generic setData is refused, so bind must be called before any click,
 * since the listener reads group and request.
 */
package ir.lanveto.kowsarnet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.service.domain.Group3;
import ir.lanveto.kowsarnet.service.domain.GroupAction;
import ir.lanveto.kowsarnet.service.domain.UserProfile;
import ir.lanveto.kowsarnet.content.GroupActionTask;
import ir.lanveto.kowsarnet.util.ImageLoader;
import ir.lanveto.kowsarnet.util.NavigationUtils;
import ir.lanveto.kowsarnet.widget.ButtonEx;
import ir.lanveto.kowsarnet.widget.DataView;

public class GroupMembershipRequestView extends FrameLayout implements DataView<GroupMemberView> {
    private Group3 group;
    private CircleImageView avatar;
    private TextView userName;
    private ButtonEx acceptButton;
    private ButtonEx deleteButton;
    private UserProfile request;

    public GroupMembershipRequestView(Context context) {
        this(context, null);
    }

    public GroupMembershipRequestView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GroupMembershipRequestView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        inflate(context, R.layout.group_membership_request, this);

        avatar = (CircleImageView) findViewById(R.id.avatar);
        userName = (TextView) findViewById(R.id.user_name);
        acceptButton = (ButtonEx) findViewById(R.id.action_accept);
        deleteButton = (ButtonEx) findViewById(R.id.action_delete);

        // All three clickable views share one listener, which tells them apart by view id.
        acceptButton.setOnClickListener(clickListener);
        deleteButton.setOnClickListener(clickListener);
        avatar.setOnClickListener(clickListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void setData(GroupMemberView data) {
        // Always throws; the request view needs both the group and the profile, which only bind
        // supplies.
        throw new UnsupportedOperationException("use setData(Group group, Person data) instead!");
    }

    public void bind(Group3 group, UserProfile data) {
        this.group = group;
        this.request = data;

        userName.setText(request.getName());

        // Gender id 1 selects the men placeholder for the avatar load; a null gender or any other
        // id uses the people placeholder.
        if (request.getGender() != null && request.getGender().getId() == 1)
            ImageLoader.loadImage(getContext(), avatar, request.getAvatarUrl(), R.drawable.ic_men_avatar);
        else
            ImageLoader.loadImage(getContext(), avatar, request.getAvatarUrl(), R.drawable.ic_people_avatar);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            GroupAction groupAction;

            // Views with any other id fall through the switch and nothing happens.
            switch (v.getId()) {
                case R.id.action_accept:

                    groupAction = GroupAction.AcceptRequest;
                    // The same GroupAction value supplies both the task's action and the progress
                    // text shown while it runs, so the message always matches the action for this
                    // group.
                    new GroupActionTask(group, groupAction, request.getId()).runWithMessage(getContext(), groupAction.getProgressMessage(group));

                    break;
                case R.id.action_delete:

                    // Rejecting follows the same path with KillRequest and the same requester id.
                    groupAction = GroupAction.KillRequest;
                    new GroupActionTask(group, groupAction, request.getId()).runWithMessage(getContext(), groupAction.getProgressMessage(group));

                    break;
                case R.id.avatar:

                    // Opens the profile by the request's id, so the avatar works as a shortcut to
                    // the requester.
                    NavigationUtils.showProfileById(getContext(), request.getId());

                    break;
            }
        }
    };
}
