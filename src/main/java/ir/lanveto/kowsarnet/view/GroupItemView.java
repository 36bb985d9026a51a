/*
 * Renders a group card with its name, member and post counts, description, avatar, certified
 * badge, pending membership requests and up to two action buttons. setData() stores the group and
 * fills the views. updateActionButton() decides from group.getGroupAction() which buttons appear
 * and keeps the chosen action in actionType, which performAction() later runs through
 * GroupActionTask. Taps go through one shared click listener keyed by view id, and leaving or
 * withdrawing first passes through a confirmation dialog. An EventBus subscriber refreshes the
 * buttons or the request count when edit events arrive, so the card updates without another
 * setData() call.
 */
package ir.lanveto.kowsarnet.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.api.KowsarnetServiceApi;
import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.app.AlertDialogs;
import ir.lanveto.kowsarnet.app.ButtonAlertDialog;
import ir.lanveto.kowsarnet.app.GroupPostsActivity;
import ir.lanveto.kowsarnet.app.KowsarnetApplication;
import ir.lanveto.kowsarnet.content.ActionOptionsHolder;
import ir.lanveto.kowsarnet.content.GroupActionTask;
import ir.lanveto.kowsarnet.content.ModeTargetPair;
import ir.lanveto.kowsarnet.service.domain.Group3;
import ir.lanveto.kowsarnet.service.domain.GroupAction;
import ir.lanveto.kowsarnet.service.domain.ImageSize;
import ir.lanveto.kowsarnet.util.AppUtils;
import ir.lanveto.kowsarnet.util.ImageLoader;
import ir.lanveto.kowsarnet.util.NavigationUtils;
import ir.lanveto.kowsarnet.widget.CheckableButtonEx;
import ir.lanveto.kowsarnet.widget.DataView;
import ir.lanveto.kowsarnet.widget.TextViewEx;

/**
 * Card for one group with its counts, an action button and an accept button. It listens for events
 * from registration in the constructor, and again from each reattach, until it is detached from the window.
 */
public class GroupItemView extends FrameLayout implements DataView<Group3> {

    private Group3 group;
    private ImageView avatarView;
    private ImageView certifiedIcon;
    private TextView titleView;
    private TextView detailView;
    private TextView descView;
    private ImageView reshareIcon;
    private TextViewEx membershipRequestView, postCountView, membersCountView;
    private CheckableButtonEx actionButton, acceptButton;
    /**
     * Holds the action resolved by the last updateActionButton() call. performAction() runs this
     * value, not the tag on the clicked button.
     */
    private GroupAction actionType;
    /**
     * Last known count of pending membership requests, updated by setData() and by edit events.
     */
    private int membershipRequestCount = 0;
    private ImageView membersIcon;


    /**
     * Shared by every clickable child. The view id picks the branch, so each child must keep the
     * id it was inflated with.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            switch (view.getId()) {
                case R.id.action: {
                    GroupAction type = (GroupAction) view.getTag(R.id.action);
                    // Leaving, withdrawing an invitation and withdrawing a request go through a
                    // confirmation dialog; every other action runs at once.
                    if (type == GroupAction.Leave || type == GroupAction.KillInvitation || type == GroupAction.KillRequest) {
                        showCommentDialog(view);
                    } else {
                        performAction();
                    }

                    break;
                }
                case R.id.action2:

                    // The accept button always accepts an invitation, whatever actionType holds.
                    // updateActionButton() only makes it visible in the KillInvitation state.
                    GroupAction type = GroupAction.AcceptInvitation;
                    new GroupActionTask(group, type, 0).runWithMessage(getContext(), type.getProgressMessage(group));

                    break;

                case R.id.action_reshare:
                    NavigationUtils.createGroupPost(getContext(), group);
                    break;
                case R.id.txt_membership_request:
                    NavigationUtils.showGroupMembership(getContext(), group);
                    break;
                case R.id.img_certify:
                    // The toast text is the certified value itself, shown through the current
                    // activity.
                    AppUtils.showLongToast(KowsarnetApplication.currentActivity, group.getCertified()).show();
                    break;
                case R.id.action_members:
                    NavigationUtils.showGroupMembers(getContext(), group);
                    break;
            }
        }
    };


    /**
     * Subscriber registered with greenrobot EventBus, which delivers each posted event to the
     * onEvent method whose parameter type matches it. Only EDIT events are handled; all others
     * fall through.
     */
    private Object eventListener = new Object() {
        public void onEvent(ActionOptionsHolder data) {
            switch (data.getAction()) {
                case EDIT:
                    // Rebuilds the buttons from the currently bound group, not from the event's
                    // contents, so any such edit event refreshes every registered card.
                    updateActionButton(group);
                    break;
            }
        }

        public void onEvent(final ModeTargetPair data) {
            switch (data.getMode()) {
                case EDIT:
                    // The update is posted to the current activity's UI thread because the event
                    // can arrive on the posting thread. It applies only when the target's id
                    // equals this card's group id. For example, a card for group 7 that receives
                    // an edit for group 7 with 2 requests stores 2 in the field and the model and
                    // shows the badge; an edit for group 9 is ignored.
                    KowsarnetApplication.currentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (group.getId() == data.getTarget().getId()) {
                                membershipRequestCount = data.getTarget().getMembershipRequest();
                                group.setMembershipRequest(membershipRequestCount);
                                setMembershipRequestCount(membershipRequestCount);
                            }
                        }
                    });
                    break;
            }
        }
    };

    /**
     * There are three visible states. KillInvitation shows both buttons (withdraw plus accept);
     * Leave or no action hides both; any other action shows only the main button, labelled with
     * that action. Exceptions are caught and printed here, so this method never throws to its
     * callers.
     */
    private void updateActionButton(Group3 group) {
        try {
            actionType = group.getGroupAction();

            if (actionType != null) {
                if (actionType == GroupAction.KillInvitation) {
                    actionButton.setVisibility(VISIBLE);
                    actionButton.setText(actionType.getDisplayName(group));
                    actionButton.setTag(R.id.action, actionType);
                    setActionButtonColor(actionType);

                    acceptButton.setVisibility(VISIBLE);
                    acceptButton.setText(getContext().getResources().getString(R.string.accept_invention));
                    acceptButton.setTag(R.id.action2, GroupAction.AcceptInvitation);
                    setActionButtonColor2(GroupAction.AcceptInvitation);
                } else if (actionType == GroupAction.Leave) {
                    hideActionButtons();
                } else {
                    actionButton.setText(actionType.getDisplayName(group));
                    actionButton.setTag(R.id.action, actionType);
                    setActionButtonColor(actionType);

                    actionButton.setVisibility(VISIBLE);
                    acceptButton.setVisibility(GONE);
                }
            } else {
                hideActionButtons();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * With an action set, runs it as a GroupActionTask with a progress message. With no action,
     * opens the group's posts and passes the group, serialized to JSON, under the extra key group.
     */
    private void performAction() {
        if (actionType != null) {
            new GroupActionTask(group, actionType, 0).runWithMessage(getContext(), actionType.getProgressMessage(group));
        } else {
            Intent groupPosts = new Intent(getContext(), GroupPostsActivity.class)
                    .putExtra("group", KowsarnetServiceApi.getGson().toJson(group));
            getContext().startActivity(groupPosts);
        }
    }

    /**
     * The tag is cleared because the click listener reads the action type from it.
     */
    private void hideActionButtons() {
        actionButton.setText("");
        actionButton.setTag(R.id.action, null);
        actionButton.setVisibility(GONE);

        acceptButton.setVisibility(GONE);
    }

    private void showCommentDialog(View targetView) {
        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the positive button runs the action; any button dismisses the dialog.
                if (which == AlertDialog.BUTTON_POSITIVE) { //AlertDialog.BUTTON_POSITIVE == DialogInterface.BUTTON_POSITIVE
                    performAction();
                }
                dialog.dismiss();
            }
        };
        ButtonAlertDialog confirmDialog = AlertDialogs.showConfirmDialogById(getContext(), R.string.message_group_action_comment, clickListener);
        // Replaces the positive button so it shows the OK label in the dialog button color,
        // keeping the same listener.
        confirmDialog.setButton(Dialog.BUTTON_POSITIVE, getContext().getString(R.string.ok), clickListener, getContext().getResources().getColor(R.color.alert_dialog_btn_color));
        confirmDialog.show();
    }

    /**
     * No action or Leave gets the light style; every other action gets the colored style with
     * white text. For example, KillInvitation is neither, so the withdraw button is drawn in
     * color.
     */
    private void setActionButtonColor(GroupAction actionType) {
        if (actionType == null || actionType == GroupAction.Leave) {
            actionButton.setBackgroundResource(R.drawable.glass_button_selector_light);
            actionButton.setTextColor(getResources().getColor(R.color.button_text_selector_light));
        } else {
            actionButton.setBackgroundResource(R.drawable.glass_button_selector_color);
            actionButton.setTextColor(Color.WHITE);
        }
    }

    /**
     * Same rule for the accept button, with KillInvitation in place of Leave. AcceptInvitation,
     * the only value passed in here, gets the colored style.
     */
    private void setActionButtonColor2(GroupAction actionType) {
        if (actionType == null || actionType == GroupAction.KillInvitation) {
            acceptButton.setBackgroundResource(R.drawable.glass_button_selector_light);
            acceptButton.setTextColor(getResources().getColor(R.color.button_text_selector_light));
        } else {
            acceptButton.setBackgroundResource(R.drawable.glass_button_selector_color);
            acceptButton.setTextColor(Color.WHITE);
        }
    }

    public GroupItemView(Context context) {
        this(context, null);
    }

    public GroupItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GroupItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        inflate(context, R.layout.group_item, this);

        avatarView = (ImageView) findViewById(R.id.avatar);

        certifiedIcon = (ImageView) findViewById(R.id.img_certify);
        membersIcon = (ImageView) findViewById(R.id.action_members);

        titleView = (TextView) findViewById(R.id.title);
        detailView = (TextView) findViewById(R.id.detail);

        descView = (TextView) findViewById(R.id.desc);
        membershipRequestView = (TextViewEx) findViewById(R.id.txt_membership_request);

        postCountView = (TextViewEx) findViewById(R.id.post_count);
        membersCountView = (TextViewEx) findViewById(R.id.members_count);

        membershipRequestView.setTypeface(AppUtils.getDefaultTypeface());
        postCountView.setTypeface(AppUtils.getDefaultTypeface());
        membersCountView.setTypeface(AppUtils.getDefaultTypeface());

        // Needed so the clickable member-count span set in setData() receives taps.
        detailView.setMovementMethod(LinkMovementMethod.getInstance());
        detailView.setLinksClickable(true);

        actionButton = (CheckableButtonEx) findViewById(R.id.action);
        acceptButton = (CheckableButtonEx) findViewById(R.id.action2);

        actionButton.setToggleOnClick(false);

        actionButton.setOnClickListener(clickListener);
        acceptButton.setOnClickListener(clickListener);

        certifiedIcon.setOnClickListener(clickListener);
        membersIcon.setOnClickListener(clickListener);

        membershipRequestView.setOnClickListener(clickListener);

        reshareIcon = (ImageView) findViewById(R.id.action_reshare);
        reshareIcon.setOnClickListener(clickListener);

        // Registration starts at construction; onAttachedToWindow() registers again after a
        // detach.
        de.greenrobot.event.EventBus.getDefault().register(eventListener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The isRegistered check skips a second registration, which EventBus rejects with an
        // exception. This matters when the card is first attached right after construction.
        if (!de.greenrobot.event.EventBus.getDefault().isRegistered(eventListener)) {
            de.greenrobot.event.EventBus.getDefault().register(eventListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops event handling while the card is detached; a later reattach registers it again.
        de.greenrobot.event.EventBus.getDefault().unregister(eventListener);

        super.onDetachedFromWindow();
    }

    public void setMembershipRequestCount(int count) {
        // A positive count shows as plain digits, so 3 shows "3". Zero or a negative count hides
        // the badge.
        if (count > 0) {
            membershipRequestView.setText(count + "");
            membershipRequestView.setVisibility(VISIBLE);
        } else {
            membershipRequestView.setVisibility(GONE);
        }
    }

    @Override
    public void setData(Group3 data) {
        group = null;
        group = data;
        titleView.setText(data.getName());
        membershipRequestCount = group.getMembershipRequest();
        // The span covers only the member part. It is set before the post part is appended, and
        // EXCLUSIVE_EXCLUSIVE does not stretch over appended text. For example, 12 members and 40
        // posts give "12 member / 40 post" (words from resources), where only "12 member" opens
        // the member list.
        SpannableStringBuilder b = new SpannableStringBuilder(group.getMembersCount() + " " + getContext().getResources().getString(R.string.member));

        b.setSpan(new GroupMembersSpan(), 0, b.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        b.append(" / " + group.getPostCount() + " " + getContext().getResources().getString(R.string.post));
        detailView.setText(b);

        membersCountView.setText(group.getMembersCount() + " ");
        postCountView.setText(group.getPostCount() + " ");

        ImageLoader.loadImage(getContext(), avatarView, group.getGroupAvatarUrl(ImageSize.Medium), R.drawable.ic_group_avatar);

        try {
            updateActionButton(group);
        } catch (Exception e) {
            e.printStackTrace();
            hideActionButtons();
        }

        if (group.getCertified() != null) {
            certifiedIcon.setVisibility(VISIBLE);
        } else {
            certifiedIcon.setVisibility(GONE);
        }

        CharSequence desc = data.getDescription();

        // Any description of one character or less is hidden, not only an empty one.
        if (desc.length() > 1) {
            descView.setText(desc);
            descView.setVisibility(VISIBLE);
        } else {
            descView.setVisibility(GONE);
        }

        if (group.getMembershipRequest() > 0) {
            membershipRequestView.setText(group.getMembershipRequest() + "");
            membershipRequestView.setVisibility(VISIBLE);
        } else {
            membershipRequestView.setVisibility(GONE);
        }
    }


    /**
     * Makes the member count in the detail line open the member list.
     */
    private class GroupMembersSpan extends ClickableSpan {
        @Override
        public void onClick(View textView) {
            NavigationUtils.showGroupMembers(getContext(), group);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(ds.linkColor);
        }
    }
}
