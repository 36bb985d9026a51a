/*
 * Shows one group as an invitation row for a given user, and lets the current user invite that
 * user to the group. bind() stores the group and the user, then sets the title, status line,
 * avatar and action icon from the group's membership flags. The click listener reads the same
 * stored group and either shows a toast or starts SendInvitationTask. The task sends the request
 * off the UI thread and, on success, updates the stored group's invited flag so that later taps
 * and the icon reflect the new state. bind() must run before any tap, because the listener reads
 * the group field.
 */
package ir.lanveto.kowsarnet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.api.KowsarnetServiceApi;
import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.app.KowsarnetApplication;
import ir.lanveto.kowsarnet.content.DialogTask;
import ir.lanveto.kowsarnet.content.ErrorType;
import ir.lanveto.kowsarnet.service.domain.ApiResponse;
import ir.lanveto.kowsarnet.service.domain.BaseResponse;
import ir.lanveto.kowsarnet.service.domain.Group3;
import ir.lanveto.kowsarnet.service.domain.ImageSize;
import ir.lanveto.kowsarnet.service.domain.User;
import ir.lanveto.kowsarnet.util.AppUtils;
import ir.lanveto.kowsarnet.util.ImageLoader;

public class GroupInvitationView extends FrameLayout {

    private TextView titleView;
    private TextView statusView;
    private ImageView avatarView;
    private ImageView actionIcon;
    private RelativeLayout actionLayout;
    private Group3 group;
    private User user;

    /**
     * The icon and the layout around it both route here. The checks run in the same order as in
     * bind(): joined, then invited, then requested, then invitable, so the first true flag wins.
     * If no flag is set, the tap does nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            switch (view.getId()) {
                case R.id.action:
                case R.id.ln_action:
                    if (group.getUserInGroup().isJoined()) { // already a member
                        AppUtils.showLongToast(getContext(), getResources().getString(R.string.user_joined_your_group_msg)).show();
                    } else if (group.getUserInGroup().isInvited()) // already invited
                     {
                        AppUtils.showLongToast(getContext(), getResources().getString(R.string.user_invited_your_group_msg)).show();
                    } else if (group.getUserInGroup().isRequestedToJoin()) // already requested
                    {
                        AppUtils.showLongToast(getContext(), getResources().getString(R.string.user_requested_to_join_your_group_msg)).show();
                    } else if (group.getUserInGroup().isInevitable()) // can be invited
                    {
                        // Only the invitable case contacts the server. The task receives the user
                        // and group bound at tap time, so rebinding this view later does not
                        // change what it sends.
                        new SendInvitationTask(user, group).runWithMessage(getContext(), getContext().getResources().getString(R.string.send_groups_invitation));
                    }

                    break;
            }
        }
    };

    public GroupInvitationView(Context context) {
        this(context, null);
    }

    public GroupInvitationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GroupInvitationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        inflate(context, R.layout.group_invitition_item, this);

        titleView = (TextView) findViewById(R.id.title);
        statusView = (TextView) findViewById(R.id.txtUserInGroupStatusTitle);
        avatarView = (ImageView) findViewById(R.id.avatar);
        actionIcon = (ImageView) findViewById(R.id.action);
        actionLayout = (RelativeLayout) findViewById(R.id.ln_action);

        actionIcon.setOnClickListener(clickListener);
        actionLayout.setOnClickListener(clickListener);

    }

    public void bind(Group3 group, User user) {
        this.group = group;
        this.user = user;
        titleView.setText(group.getName());

        // A null or empty status title hides the status line instead of leaving a blank row.
        if (group.getUserInGroupStatusTitle() == null || group.getUserInGroupStatusTitle().equals("")) {
            statusView.setVisibility(GONE);
        } else {
            statusView.setText(group.getUserInGroupStatusTitle());
            statusView.setVisibility(VISIBLE);
        }
        ImageLoader.loadImage(getContext(), avatarView, this.group.getGroupAvatarUrl(ImageSize.Small), R.drawable.ic_group_avatar);

        // The icon follows the first matching membership flag: a profile icon when joined, a
        // message icon when invited or requested, and a send icon when invitable.
        if (group.getUserInGroup().isJoined()) {
            actionIcon.setImageResource(R.drawable.ic_action_profile_light);
        } else if (group.getUserInGroup().isInvited()) {
            actionIcon.setImageResource(R.drawable.ic_action_message_light);
        } else if (group.getUserInGroup().isRequestedToJoin()) {
            actionIcon.setImageResource(R.drawable.ic_action_message_light);
        } else if (group.getUserInGroup().isInevitable()) {
            actionIcon.setImageResource(R.drawable.ic_action_send_rtl_light);
        }

    }

    /**
     * Sends one invitation and reports the outcome as a toast. errorMessage holds whatever text
     * the server or the exception mapping produced, which is not only error text.
     */
    public class SendInvitationTask extends DialogTask<Boolean> {
        private String errorMessage;
        private User user;
        private Group3 group;

        public SendInvitationTask(User user, Group3 group) {
            this.user = user;
            this.group = group;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            Boolean result = false;
            try {
                BaseResponse<ApiResponse> baseResponse = KowsarnetServiceApi.getInstance().sendMessage(group, user);
                if (baseResponse.isSuccess()) {
                    errorMessage = baseResponse.getResult().getMessage();
                    return true;
                }
                errorMessage = baseResponse.getMessage();
            } catch (Exception e) {
                e.printStackTrace();
                errorMessage = ErrorType.fromException(e).getMessage();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            if (result) {
                // Marks the invited group as invited, so a second tap shows the "already invited"
                // toast instead of sending again. The new icon matches bind()'s invited case.
                group.getUserInGroup().setInvited(true);
                // This is a reference comparison. If the view has since been bound to another
                // group, only the model is updated and the icon is left alone.
                if (GroupInvitationView.this.group == group) {
                    actionIcon.setImageResource(R.drawable.ic_action_message_light);
                }
            }

            // Any non-empty message is shown, after success as well as failure, through the
            // application context instead of the view's context.
            if (!org.apache.commons.lang3.StringUtils.isEmpty(errorMessage)) {
                AppUtils.showLongToast(KowsarnetApplication.getAppContext(), errorMessage).show();
            }
        }
    }

}
