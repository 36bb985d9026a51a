/*
 * Binds a Group3 to a search result row: the name, a member/post detail line with a clickable
 * member part, counts, the avatar and the membership action buttons. setData stores the group, and
 * updateActions derives membershipState from it; the click handlers read both. Leave,
 * KillInvitation and KillRequest clicks go through a confirmation dialog, then performAction.
 * performAction runs a GroupActionTask for the current state, or opens the group's posts when
 * there is none. While the row is attached to a window it listens on the default EventBus and
 * re-runs updateActions on EDIT events.
 */
package ir.lanveto.kowsarnet.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.app.AlertDialogs;
import ir.lanveto.kowsarnet.app.ButtonAlertDialog;
import ir.lanveto.kowsarnet.app.GroupPostsActivity;
import ir.lanveto.kowsarnet.app.KowsarnetApplication;
import ir.lanveto.kowsarnet.content.ActionOptionsHolder;
import ir.lanveto.kowsarnet.content.GroupActionTask;
import ir.lanveto.kowsarnet.service.domain.Group3;
import ir.lanveto.kowsarnet.service.domain.GroupAction;
import ir.lanveto.kowsarnet.service.domain.ImageSize;
import ir.lanveto.kowsarnet.util.AppUtils;
import ir.lanveto.kowsarnet.util.ImageLoader;
import ir.lanveto.kowsarnet.util.NavigationUtils;
import ir.lanveto.kowsarnet.widget.CheckableButtonEx;
import ir.lanveto.kowsarnet.widget.DataView;
import ir.lanveto.kowsarnet.widget.TextViewEx;

public class GroupItemSearchView extends FrameLayout implements
        DataView<Group3> {
    private ImageView avatarView;
    private ImageView certifyIcon;
    private ImageView membersButton;
    private TextView titleView, detailView;
    private TextViewEx membershipRequestView;
    private TextViewEx postCountView;
    private TextViewEx membersCountView;
    private CheckableButtonEx actionButton, acceptButton;
    private ImageView reshareButton;
    private Group3 group;
    /**
     * Holds the last state read by updateActions; performAction decides between running a task and
     * opening the posts screen from it.
     */
    private GroupAction membershipState;
    /**
     * Dispatches on the clicked view's id, so every button in the row can share this one listener.
     */
    private View.OnClickListener actionClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.action:
                    // The state comes from the tag set in updateActions, not from membershipState,
                    // though updateActions sets both to the same value.
                    GroupAction action = (GroupAction) v
                            .getTag(R.id.action);
                    // leaving or cancelling needs a confirmation first
                    if (action == GroupAction.Leave || action == GroupAction.KillInvitation || action == GroupAction.KillRequest) {
                        confirmAction(v);
                    } else {
                        performAction();
                    }
                    break;
                case R.id.action2:
                    // The second button always accepts the invitation, whatever state the row
                    // shows, and shows the action's progress message while it runs.
                    new GroupActionTask(group, GroupAction.AcceptInvitation, 0)
                            .runWithMessage(
                                    getContext(),
                                    GroupAction.AcceptInvitation
                                            .getProgressMessage(group));
                    break;
                case R.id.txt_membership_request: {
                    NavigationUtils.showGroupMembership(getContext(), group);
                    break;
                }
                case R.id.img_certify: {
                    // Shows the group's certified text as a toast on the application's current
                    // activity.
                    AppUtils.showShortToast(KowsarnetApplication.currentActivity,
                            group.getCertified()).show();
                    break;
                }
                case R.id.action_reshare: {
                    NavigationUtils.createGroupPost(getContext(), group);
                    break;
                }
                case R.id.action_members: {
                    NavigationUtils.showGroupMembers(getContext(), group);
                    break;
                }
                default:
                    break;
            }
        }
    };
    /**
     * The subscriber is registered in onAttachedToWindow and unregistered in onDetachedFromWindow.
     * Its onEvent has no declared interface, so only reflective callers can reach it.
     */
    private Object eventSubscriber = new Object() {
        // Only EDIT events matter: they rebuild the buttons from the group currently bound to this
        // row. All other actions are ignored.
        public void onEvent(ActionOptionsHolder data) {
            switch (data.getAction()) {
                case EDIT:
                    updateActions(group);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Makes the member count part of the detail line open the members screen.
     */
    private class MembersSpan extends ClickableSpan {

        @Override
        public void onClick(View widget) {
            NavigationUtils.showGroupMembers(getContext(), group);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Sets only the link color without calling the superclass, so the span is colored but
            // not underlined.
            ds.setColor(ds.linkColor);
        }

    }

    public GroupItemSearchView(Context context) {
        this(context, null);
    }

    /**
     * Fills every field from the group and then builds the buttons for its membership state.
     */
    @Override
    public void setData(final Group3 group) {
        this.group = null;
        this.group = group;
        titleView.setText(group.getName());
        SpannableStringBuilder membersDetail = new SpannableStringBuilder(
                group.getMembersCount()
                        + " "
                        + getContext().getResources().getString(
                        R.string.member));
        // The span covers only the text built so far. With 12 members and 5 posts the detail reads
        // "12 <member> / 5 <post>", and only "12 <member>" is clickable, because the later append
        // falls outside an exclusive-exclusive span.
        membersDetail.setSpan(new MembersSpan(), 0,
                membersDetail.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        membersDetail.append(" / " + group.getPostCount() + " "
                + getContext().getResources().getString(R.string.post));
        detailView.setText(membersDetail);
        // The spanned text goes to detailView, which has a LinkMovementMethod, so the span is
        // clickable there.
        membersCountView.setText(group.getMembersCount() + " ");
        postCountView.setText(group.getPostCount() + " ");

        ImageLoader.loadImage(getContext(), avatarView,
                group.getGroupAvatarUrl(ImageSize.Medium),
                R.drawable.ic_group_avatar);
        // If building the buttons throws, both action buttons are hidden so the row doesn't show
        // stale actions from a previous group.
        try {
            updateActions(this.group);
        } catch (Exception ex) {
            ex.printStackTrace();
            resetActions();
        }

    }

    public GroupItemSearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All constructors end here. Every clickable child gets the shared listener, and detailView
     * gets a LinkMovementMethod so MembersSpan receives taps.
     */
    public GroupItemSearchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(context, R.layout.group_item_search, this);
        avatarView = (ImageView) findViewById(R.id.avatar);
        certifyIcon = (ImageView) findViewById(R.id.img_certify);
        membersButton = (ImageView) findViewById(R.id.action_members);
        titleView = (TextView) findViewById(R.id.title);
        detailView = (TextView) findViewById(R.id.detail);
        TextView descView = (TextView) findViewById(R.id.desc);
        membershipRequestView = (TextViewEx) findViewById(R.id.txt_membership_request);
        postCountView = (TextViewEx) findViewById(R.id.post_count);
        membersCountView = (TextViewEx) findViewById(R.id.members_count);
        membershipRequestView.setTypeface(AppUtils.getDefaultTypeface());
        postCountView.setTypeface(AppUtils.getDefaultTypeface());
        membersCountView.setTypeface(AppUtils.getDefaultTypeface());
        detailView.setMovementMethod(LinkMovementMethod.getInstance());
        detailView.setLinksClickable(true);
        actionButton = (CheckableButtonEx) findViewById(R.id.action);
        acceptButton = (CheckableButtonEx) findViewById(R.id.action2);
        // Set on actionButton only; acceptButton keeps its default.
        actionButton.setToggleOnClick(false);
        actionButton.setOnClickListener(actionClickListener);
        acceptButton.setOnClickListener(actionClickListener);
        certifyIcon.setOnClickListener(actionClickListener);
        membersButton.setOnClickListener(actionClickListener);
        membershipRequestView.setOnClickListener(actionClickListener);
        reshareButton = (ImageView) findViewById(R.id.action_reshare);
        reshareButton.setOnClickListener(actionClickListener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with the unregister in onDetachedFromWindow, so the bus holds this row only while
        // it is attached.
        de.greenrobot.event.EventBus.getDefault().register(eventSubscriber);
    }

    /**
     * Maps the membership state to buttons. KillInvitation shows both the action button and an
     * accept button. Leave and null hide both buttons. Any other state shows only the action
     * button with that state's name. The state is stored as a tag under R.id.action so the click
     * handler can check whether confirmation is needed.
     */
    private void updateActions(Group3 item) {
        try {
            membershipState = item.getGroupAction();
            if (membershipState != null) {
                switch (membershipState) {
                    case KillInvitation:
                        actionButton.setVisibility(VISIBLE);
                        actionButton.setText(membershipState
                                .getDisplayName(item));
                        actionButton.setTag(R.id.action, membershipState);
                        setActionButtonColor(
                                membershipState);
                        acceptButton.setVisibility(VISIBLE);
                        acceptButton.setText(getContext().getResources().getString(R.string.accept_invention));
                        acceptButton
                                .setTag(R.id.action2, GroupAction.AcceptInvitation);
                        setActionButtonColor2(
                                GroupAction.AcceptInvitation);

                        break;
                    case Leave:
                        resetActions();
                        break;
                    default:
                        actionButton.setText(membershipState
                                .getDisplayName(item));
                        actionButton.setTag(R.id.action, membershipState);
                        setActionButtonColor(
                                membershipState);
                        actionButton.setVisibility(VISIBLE);
                        acceptButton.setVisibility(GONE);
                        break;
                }

            } else
                resetActions();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * With no membership state, opens GroupPostsActivity and passes the group as JSON under the
     * "group" extra, serialized with the service's Gson.
     */
    private void performAction() {
        if (membershipState != null) {
            new GroupActionTask(group, membershipState, 0).runWithMessage(
                    getContext(),
                    membershipState.getProgressMessage(group));
        } else {
            Intent intent = new Intent(getContext(), GroupPostsActivity.class);
            intent.putExtra("group", app.api.KowsarnetServiceApi.getGson()
                    .toJson(group));
            getContext().startActivity(intent);
        }
    }

    private void resetActions() {
        actionButton.setText("");
        actionButton.setTag(R.id.action, null);
        actionButton.setVisibility(GONE);
        acceptButton.setVisibility(GONE);
    }

    /**
     * The action runs only on the positive button, and every button dismisses the dialog. The
     * positive button is replaced with the ok text and the dialog button color but keeps the same
     * listener.
     */
    private void confirmAction(final View v) {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                if (id == DialogInterface.BUTTON_POSITIVE) {
                    performAction();
                }
                dialog.dismiss();
            }
        };
        ButtonAlertDialog alertDialog = AlertDialogs
                .showConfirmDialogById(getContext(),
                        R.string.message_group_action_comment, listener);
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getContext()
                        .getString(R.string.ok), listener, getContext()
                .getResources()
                .getColor(R.color.alert_dialog_btn_color));
        alertDialog.show();
    }

    /**
     * Null and Leave get the light style with the light text color selector; every other state
     * gets the colored style with white text.
     */
    private void setActionButtonColor(GroupAction action) {

        if (action == null || action == GroupAction.Leave) {
            actionButton
                    .setBackgroundResource(R.drawable.glass_button_selector_light);
            actionButton.setTextColor(getResources().getColor(
                    R.color.button_text_selector_light));
        } else {
            actionButton
                    .setBackgroundResource(R.drawable.glass_button_selector_color);
            actionButton.setTextColor(Color.WHITE);
        }
    }

    /**
     * In this class it is called only with AcceptInvitation, so the accept button always gets the
     * colored style with white text.
     */
    private void setActionButtonColor2(GroupAction action) {
        if (action == null || action == GroupAction.KillInvitation) {
            acceptButton
                    .setBackgroundResource(R.drawable.glass_button_selector_light);
            acceptButton.setTextColor(getResources().getColor(
                    R.color.button_text_selector_light));
        } else {
            acceptButton
                    .setBackgroundResource(R.drawable.glass_button_selector_color);
            acceptButton.setTextColor(Color.WHITE);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregisters before the superclass call, mirroring the register that follows the
        // superclass call in onAttachedToWindow.
        de.greenrobot.event.EventBus.getDefault().unregister(eventSubscriber);
        super.onDetachedFromWindow();
    }
}
