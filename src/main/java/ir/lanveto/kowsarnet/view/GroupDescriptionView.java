/*
 * Builds the header for a single group. The constructor inflates the group_description layout,
 * looks up its child views and wires one shared click listener to them. setData then fills the
 * title, member and post counts, description, avatar, owner, certification icon,
 * membership-request badge, notification icon and supervisor list from a Group3. The view also
 * listens on the default EventBus: it registers in the constructor and on attach and unregisters
 * on detach, so edits to a group elsewhere redraw the action buttons, notification icon and
 * request count. Clicks navigate, copy the group link, toggle notifications through the service
 * API, or run a GroupActionTask after an optional confirmation dialog. All click handlers except
 * the copy-link one read the group that setData stores.
 */
package ir.lanveto.kowsarnet.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ms.square.android.expandabletextview.ExpandableTextView;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.app.AlertDialogs;
import ir.lanveto.kowsarnet.app.ButtonAlertDialog;
import ir.lanveto.kowsarnet.app.GroupPostsActivity;
import ir.lanveto.kowsarnet.app.KowsarnetApplication;
import ir.lanveto.kowsarnet.content.ActionOptionsHolder;
import ir.lanveto.kowsarnet.content.EventType;
import ir.lanveto.kowsarnet.content.GroupActionTask;
import ir.lanveto.kowsarnet.content.ModeTargetPair;
import ir.lanveto.kowsarnet.service.domain.ApiResponse;
import ir.lanveto.kowsarnet.service.domain.BaseResponse;
import ir.lanveto.kowsarnet.service.domain.Group3;
import ir.lanveto.kowsarnet.service.domain.GroupAction;
import ir.lanveto.kowsarnet.service.domain.ImageSize;
import ir.lanveto.kowsarnet.service.domain.User;
import ir.lanveto.kowsarnet.util.AppUtils;
import ir.lanveto.kowsarnet.util.ImageLoader;
import ir.lanveto.kowsarnet.util.NavigationUtils;
import ir.lanveto.kowsarnet.widget.ButtonEx;
import ir.lanveto.kowsarnet.widget.DataView;
import ir.lanveto.kowsarnet.widget.TextViewEx;

import java.util.ArrayList;
import java.util.List;

import org.apmem.tools.layouts.FlowLayout;

import com.koushikdutta.async.future.FutureCallback;
import de.greenrobot.event.EventBus;
import app.api.KowsarnetServiceApi;
import org.apache.commons.lang3.StringUtils;

public class GroupDescriptionView extends FrameLayout implements
        DataView<Group3> {
    private ImageView membersIcon;
    private Group3 group;
    private TextView titleView;
    private TextView detailView;
    private ButtonEx actionButton;
    private ButtonEx actionButton2;
    private ImageView reshareIcon;
    private ImageView copyLinkIcon;
    private ImageView notifIcon;
    /**
     * Link copied to the clipboard by the copy-link icon; it is set only through setGroupUrl,
     * never from setData.
     */
    private String groupUrl;
    /**
     * Action offered for the bound group, copied from the group in bindActions; openGroup runs it
     * as a task when non-null and otherwise opens the group's posts.
     */
    private GroupAction actionType;
    private ImageView avatarView;
    private Context context;
    private FlowLayout supervisorsLayout;
    private ExpandableTextView descriptionView;
    private ImageButton expandCollapseButton;
    private ImageView certifyIcon;
    private TextViewEx membershipRequestView;
    private TextViewEx postCountView;
    private TextViewEx membersCountView;
    private TextView ownerView;
    private LinearLayout toolbarLayout;
    /**
     * Last known count of pending membership requests, set from setData and from ModeTargetPair
     * events for the same group id.
     */
    private int membershipRequestCount = 0;
    /**
     * True while supervisor entries past the first collapsedSupervisorCount are hidden;
     * toggleSupervisors shows them all when true and hides them when false, then flips it.
     */
    private boolean supervisorsExpanded = false;
    /**
     * Supervisor items in list order, rebuilt by bindSupervisors; toggleSupervisors changes their
     * visibility by index in this list.
     */
    private List<TextViewEx> supervisorViews = new ArrayList<TextViewEx>();
    /**
     * Number of supervisors left visible when collapsed; with 5 supervisors, indexes 0 and 1 stay
     * shown and 2 to 4 are hidden.
     */
    private int collapsedSupervisorCount = 2;
    // tag values kept on the notification icon to tell its current state
    private int notifOnTag = 1;
    private int notifOffTag = 0;

    public GroupDescriptionView(Context context) {
        this(context, null);
    }

    /**
     * Returns this header's avatar. Its drawable must be a BitmapDrawable, or the cast fails.
     */
    public Bitmap getAvatarGroup() {
        return ((BitmapDrawable) avatarView.getDrawable()).getBitmap();
    }

    /**
     * Makes the member-count text a link that opens the group's member list; overriding
     * updateDrawState without calling super keeps the link color but drops the default underline.
     */
    private class MembersSpan extends ClickableSpan {
        @Override
        public void onClick(View widget) {
            NavigationUtils.showGroupMembers(getContext(), group);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(ds.linkColor);
        }
    }

    /**
     * Shows the buttons that match group.getGroupAction(). Leave or a null action shows no
     * buttons, and the notification icon appears in their place. KillInvitation shows two buttons,
     * the second offering AcceptInvitation. Any other action shows one button labeled with its
     * display name. Each button carries its action as a tag under its own view id, which the click
     * listener reads back. Exceptions are printed and not rethrown.
     */
    private void bindActions(Group3 group) {
        try {
            actionType = group.getGroupAction();
            if (actionType != null) {
                switch (actionType) {
                    case Leave:
                        resetActionButtons();
                        break;
                    case KillInvitation:
                        actionButton.setText(actionType.getDisplayName(group));
                        actionButton.setTag(R.id.action, actionType);
                        setActionButtonColor(actionType);
                        actionButton.setVisibility(View.VISIBLE);
                        notifIcon.setVisibility(View.GONE);
                        // The second button is hidden in the default case and in
                        // resetActionButtons, so it is visible only for a pending invitation.
                        actionButton2.setVisibility(View.VISIBLE);
                        actionButton2.setText(getContext().getResources().getString(R.string.accept_invention));
                        actionButton2.setTag(R.id.action2, GroupAction.AcceptInvitation);
                        setActionButtonColor2(GroupAction.AcceptInvitation);
                        break;
                    default:
                        actionButton.setText(actionType.getDisplayName(group));
                        actionButton.setTag(R.id.action, actionType);
                        setActionButtonColor(actionType);
                        actionButton.setVisibility(View.VISIBLE);
                        actionButton2.setVisibility(View.GONE);
                        notifIcon.setVisibility(View.GONE);
                        break;
                }

            } else {
                resetActionButtons();

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * With an action bound, runs it as a GroupActionTask that shows the action's progress message.
     * With none, opens GroupPostsActivity and passes the group, serialized to JSON with the
     * service's Gson, under the "group" extra.
     */
    private void openGroup() {
        if (actionType != null) {
            new GroupActionTask(group, actionType, 0).runWithMessage(getContext(),
                    actionType.getProgressMessage(group));
        } else {
            Intent intent = new Intent(getContext(), GroupPostsActivity.class);
            intent.putExtra("group", KowsarnetServiceApi.getGson().toJson(group));
            getContext().startActivity(intent);
        }
    }

    /**
     * One listener for every clickable child, dispatched on the view id; each case reads the
     * group, the tags or groupUrl at click time rather than at binding time.
     */
    private OnClickListener actionClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.action:
                    GroupAction tag = (GroupAction) v.getTag(R.id.action);
                    // These three actions go through a confirmation dialog first; any other action
                    // runs at once through openGroup.
                    if (tag == GroupAction.Leave || tag == GroupAction.KillInvitation || tag == GroupAction.KillRequest) {
                        confirmAction(v);
                    } else {
                        openGroup();
                    }
                    break;
                case R.id.action_members:
                    NavigationUtils.showGroupMembers(getContext(), group);
                    break;
                case R.id.owner:
                    NavigationUtils.showProfile(getContext(), group.getOwner());
                    break;
                case R.id.action_reshare:
                    NavigationUtils.createGroupPost(getContext(), group);
                    break;
                case R.id.action2:
                    // The second button only ever carries AcceptInvitation, so that action is used
                    // directly instead of being read from the tag.
                    GroupAction action2 = GroupAction.AcceptInvitation;
                    new GroupActionTask(group, action2, 0).runWithMessage(getContext(),
                            action2.getProgressMessage(group));
                    break;
                case R.id.action_copy_link:
                    AppUtils.copyToClipboard(getContext(), groupUrl,
                            R.string.copy_group_link_to_clipboard_msg);
                    break;
                case R.id.img_certify:
                    AppUtils.showLongToast(KowsarnetApplication.currentActivity, group.getCertified()).show();
                    break;
                case R.id.action_get_notif:
                    // The icon is flipped and retagged before the request returns. notifCallback
                    // then updates the group on success, or restores icon and tag from the group's
                    // flag on failure. Example: tag 1 sends setVisibility(id, false), shows the
                    // off icon and sets tag 0.
                    if ((int) notifIcon.getTag() == notifOnTag) {
                        KowsarnetServiceApi.getInstance().setVisibility(group.getId(),
                                false, notifCallback);
                        notifIcon.setImageResource(R.drawable.ic_action_alarm_notif_off_light);
                        notifIcon.setTag(notifOffTag);

                    } else {
                        KowsarnetServiceApi.getInstance().setVisibility(group
                                .getId(), true, notifCallback);

                        notifIcon.setImageResource(R.drawable.ic_action_alarm_notif_on_light);
                        notifIcon.setTag(notifOnTag);
                    }
                    break;
                case R.id.txt_membership_request:
                    NavigationUtils.showGroupMembership(getContext(), group);

                default:
                    break;
            }
        }
    };
    /**
     * Handles the result of the notification toggle request. Success needs no exception, a
     * non-null result and a successful inner result. On success the service message is shown, the
     * group's notification flag is inverted with the icon to match, an EDIT ActionOptionsHolder is
     * posted on the EventBus, and the method returns. In any other case a top-level message, if
     * present, is shown, and icon and tag are reset from the unchanged flag, undoing the flip made
     * on click.
     */
    private FutureCallback<BaseResponse<ApiResponse>> notifCallback = new FutureCallback<BaseResponse<ApiResponse>>() {
        @Override
        public void onCompleted(Exception e, BaseResponse<ApiResponse> result) {
            if (e == null
                    && result != null
                    && result.getResult() != null
                    && result.getResult().isSuccess()) {
                AppUtils.showLongToast(context,
                        result.getResult().getMessage()).show();
                if (group.isGroupNotifEnable()) {
                    group.setGroupNotifEnable(false);
                    notifIcon.setImageResource(0);
                    notifIcon.setImageResource(R.drawable.ic_action_alarm_notif_off_light);
                } else {
                    group.setGroupNotifEnable(true);
                    notifIcon.setImageResource(0);
                    notifIcon.setImageResource(R.drawable.ic_action_alarm_notif_on_light);

                }
                // Lets other subscribers react to the changed flag, including this view's
                // eventReceiver while it is registered, which rebinds the action buttons.
                EventBus.getDefault().post(new ActionOptionsHolder(group, EventType.EDIT, false, true));
                return;

            }
            if (result != null && !StringUtils.isEmpty(result.getMessage())) {

                AppUtils.showLongToast(context,
                        result.getMessage()).show();
            }
            // Reached only on failure: the group's flag was not changed, so the icon and tag go
            // back to match it.
            if (group.isGroupNotifEnable()) {
                notifIcon.setImageResource(R.drawable.ic_action_alarm_notif_on_light);
                notifIcon.setTag(notifOnTag);
            } else {
                notifIcon.setImageResource(R.drawable.ic_action_alarm_notif_off_light);
                notifIcon.setTag(notifOffTag);
            }
        }
    };

    /**
     * Rebuilds the supervisor list from group.getGroupSupervisors(). Old items are removed first.
     * Each supervisor becomes a link-colored text item that opens that user's profile, every name
     * but the last gets the comma string appended, and items past collapsedSupervisorCount start
     * hidden with the expand button shown. Example with supervisors A, B and C: A and B, each
     * followed by the comma string, are visible, C is hidden, and supervisorsExpanded becomes
     * true.
     */
    private void bindSupervisors(){
        try{
            if(supervisorsLayout.getChildCount() > 0){
                supervisorsLayout.removeAllViews();
            }
            if(supervisorViews != null){
                supervisorViews.clear();
            }

            final List<User> users = group.getGroupSupervisors();
            // If the supervisor list is null this throws, and the catch below leaves the already
            // emptied layout empty.
            int supervisorsCount = users.size();
            if(supervisorsCount > 0){
                for(int index = 0; index < supervisorsCount; index++){
                    final User user = users.get(index);
                    final TextViewEx item = new TextViewEx(context);
                    FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    layoutParams.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                    layoutParams.setMargins(5, 4, 5, 4);
                    item.setLayoutParams(layoutParams);
                    if(index == supervisorsCount - 1){
                        item.setText(user.getName2());
                    }else{
                        item.setText(user.getName2() + getResources().getText(R.string.comma));
                    }
                    item.setTextColor(context.getResources().getColor(R.color.link_text_color_light));
                    item.setGravity(Gravity.CENTER_VERTICAL);
                    item.setTypeface(AppUtils.getDefaultTypeface());
                    supervisorViews.add(item);
                    if(index > collapsedSupervisorCount - 1){
                        item.setVisibility(GONE);
                        supervisorsExpanded = true;
                        expandCollapseButton.setVisibility(View.VISIBLE);
                    }
                    item.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            NavigationUtils.showProfile(context, user);
                        }
                    });

                    // Each add is posted to the layout's message queue, so items appear after this
                    // method returns, in loop order.
                    supervisorsLayout.post(new Runnable() {

                        @Override
                        public void run() {
                            supervisorsLayout.addView(item);

                        }
                    });
                }
            }
            // Shows the expand icon while entries are hidden and the collapse icon otherwise.
            expandCollapseButton.setImageResource(supervisorsExpanded?R.drawable.ic_expand_small_holo_light:R.drawable.ic_collapse_small_holo_light);
            // Both the whole supervisors row and the small button toggle the list.
            findViewById(R.id.lnItemSupervisors).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    toggleSupervisors();
                }
            });
            expandCollapseButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    toggleSupervisors();
                }
            });
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * Shows every item while entries are hidden; otherwise hides those from index
     * collapsedSupervisorCount on, which does nothing with two or fewer. It then flips the flag
     * and swaps the icon, so with five supervisors each call alternates between five and two
     * visible.
     */
    private void toggleSupervisors(){
        if(supervisorsExpanded){
            for(int index = 0; index < supervisorViews.size(); index++){
                supervisorViews.get(index).setVisibility(View.VISIBLE);
            }
        } else {
            final int count = supervisorViews.size();
            if (count > collapsedSupervisorCount) {
                for (int index = collapsedSupervisorCount; index < supervisorViews.size(); index++) {
                    supervisorViews.get(index).setVisibility(View.GONE);
                }
            }
        }
        supervisorsExpanded = supervisorsExpanded?false:true;
        expandCollapseButton.setImageResource(supervisorsExpanded?R.drawable.ic_expand_small_holo_light:R.drawable.ic_collapse_small_holo_light);
    }

    /**
     * Colored button with white text for any action other than Leave; light style for Leave or
     * null.
     */
    private void setActionButtonColor(GroupAction action) {
        if (action != null && action != GroupAction.Leave) {
            actionButton.setBackgroundResource(R.drawable.glass_button_selector_color);
            actionButton.setTextColor(Color.WHITE);
        } else {
            actionButton.setBackgroundResource(R.drawable.glass_button_selector_light);
            actionButton.setTextColor(getResources().getColor(R.color.button_text_selector_light));
        }
    }

    /**
     * Same scheme for the second button, with KillInvitation taking the light style; bindActions
     * only passes AcceptInvitation here, so this button is always colored.
     */
    private void setActionButtonColor2(GroupAction action) {
        if (action != null && action != GroupAction.KillInvitation) {
            actionButton2.setBackgroundResource(R.drawable.glass_button_selector_color);
            actionButton2.setTextColor(Color.WHITE);
        } else {
            actionButton2.setBackgroundResource(R.drawable.glass_button_selector_light);
            actionButton2.setTextColor(getResources().getColor(R.color.button_text_selector_light));
        }
    }

    /**
     * Hides both buttons and clears the first one's action tag, so the notification icon takes
     * their place.
     */
    private void resetActionButtons() {
        actionButton.setText("");
        actionButton.setTag(R.id.action, null);
        actionButton.setVisibility(View.GONE);
        actionButton2.setVisibility(View.GONE);
        notifIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Asks for confirmation and calls openGroup only on the positive button, dismissing the dialog
     * for any button. The positive button is relabeled with the ok string and the dialog button
     * color before the dialog is shown.
     */
    private void confirmAction(View v) {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    openGroup();
                }
                dialog.dismiss();
            }
        };

        final ButtonAlertDialog dialog = AlertDialogs.showConfirmDialogById(getContext(),
                R.string.message_group_action_comment,
                listener);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE,
                getContext().getString(R.string.ok),
                listener, getContext().getResources()
                        .getColor(R.color.alert_dialog_btn_color));
        dialog.show();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The constructor has already registered the receiver, so this check only registers again
        // when the view is re-attached after a detach.
        if (!EventBus.getDefault().isRegistered(eventReceiver)) {
            EventBus.getDefault().register(eventReceiver);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Paired with the register calls on eventReceiver in the constructor and onAttachedToWindow.
        EventBus.getDefault().unregister(eventReceiver);
        super.onDetachedFromWindow();
    }

    public GroupDescriptionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Stores the link that the copy-link icon copies.
     */
    public void setGroupUrl(String user)
    {
        this.groupUrl = user;
    }

    /**
     * EventBus subscriber; events are delivered to the onEvent method whose parameter type matches
     * the posted object.
     */
    private Object eventReceiver = new Object() {

        // On EDIT, a silent holder sets the notification icon from the target's flag without
        // touching the icon's tag. Actions are then rebound from this view's own group, not from
        // the target. Other actions are ignored.
        public void onEvent(ActionOptionsHolder options) {
            switch (options.getAction()) {
                case EDIT:
                    if (options.isSilent()) {
                        if (!options.getTarget().isGroupNotifEnable()) {
                            notifIcon.setImageResource(R.drawable.ic_action_alarm_notif_off_light);
                        } else {
                            notifIcon.setImageResource(R.drawable.ic_action_alarm_notif_on_light);
                        }
                    }
                    bindActions(group);
                    break;
            }
        }

        public void onEvent(final ModeTargetPair pair) {
            switch (pair.getMode()) {
                case EDIT:
                    // Switches to the current activity's UI thread before touching views. Only an
                    // event for the same group id updates the stored count, the group and the
                    // badge.
                    KowsarnetApplication.currentActivity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (group.getId() == pair.getTarget().getId()) {
                                membershipRequestCount = pair.getTarget().getMembershipRequest();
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
     * The badge shows the count only when it is positive; zero or a negative count hides it.
     */
    public void setMembershipRequestCount(int count) {
        if (count > 0) {
            membershipRequestView.setText(count + "");
            membershipRequestView.setVisibility(View.VISIBLE);
        } else {
            membershipRequestView.setVisibility(View.GONE);
        }
    }

    /**
     * The toolbar is hidden in the constructor; this shows it on a later pass of the toolbar's
     * message queue.
     */
    public void showToolbar() {
        toolbarLayout.post(new Runnable() {

            @Override
            public void run() {

                toolbarLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    public GroupDescriptionView(Context context, AttributeSet attrs,
                                int defStyle) {
        super(context, attrs, defStyle);
        // The layout must be inflated into this view before any findViewById below.
        FrameLayout.inflate(context, R.layout.group_description, this);
        this.context = context;
        toolbarLayout = (LinearLayout) findViewById(R.id.ln_toolbar);
        avatarView = (ImageView) findViewById(R.id.avatar);
        membersIcon = (ImageView) findViewById(R.id.action_members);
        titleView = (TextView) findViewById(R.id.title);
        detailView = (TextView) findViewById(R.id.detail);
        ownerView = (TextView) findViewById(R.id.owner);
        postCountView = (TextViewEx) findViewById(R.id.post_count);
        membersCountView = (TextViewEx) findViewById(R.id.members_count);
        membershipRequestView = (TextViewEx) findViewById(R.id.txt_membership_request);
        membershipRequestView.setTypeface(AppUtils.getDefaultTypeface());
        postCountView.setTypeface(AppUtils.getDefaultTypeface());
        membersCountView.setTypeface(AppUtils.getDefaultTypeface());
        certifyIcon= (ImageView) findViewById(R.id.img_certify);
        // LinkMovementMethod lets the MembersSpan in the detail text receive clicks.
        detailView.setMovementMethod(LinkMovementMethod.getInstance());
        detailView.setLinksClickable(true);
        descriptionView = (ExpandableTextView) findViewById(R.id.attachment_description);

        actionButton = (ButtonEx) findViewById(R.id.action);
        actionButton2 = (ButtonEx) findViewById(R.id.action2);
        actionButton.setOnClickListener(actionClickListener);
        actionButton2.setOnClickListener(actionClickListener);
        membersIcon.setOnClickListener(actionClickListener);
        certifyIcon.setOnClickListener(actionClickListener);
        membershipRequestView.setOnClickListener(actionClickListener);

        reshareIcon = (ImageView) findViewById(R.id.action_reshare);
        reshareIcon.setOnClickListener(actionClickListener);

        // Stays hidden until showToolbar is called.
        toolbarLayout.setVisibility(View.GONE);

        copyLinkIcon = (ImageView) findViewById(R.id.action_copy_link);
        copyLinkIcon.setOnClickListener(actionClickListener);

        notifIcon = (ImageView) findViewById(R.id.action_get_notif);
        notifIcon.setOnClickListener(actionClickListener);

        supervisorsLayout = (FlowLayout) findViewById(R.id.flow_layout_supervisors);
        expandCollapseButton = (ImageButton) findViewById(R.id.expand_collapse_supervisors);
        // Registration starts at construction, before the view is attached to a window.
        EventBus.getDefault().register(eventReceiver);
    }

    @Override
    public void setData(Group3 data) {
        // Stores the group that the click and event handlers read later.
        group = data;
        titleView.setText(group.getName());

        membershipRequestCount = group.getMembershipRequest();
        // Builds the detail text: 12 members and 40 posts give "12 <member> / 40 <post>". The span
        // covers only the member part, because it is set before the post part is appended and is
        // exclusive at its end.
        SpannableStringBuilder v = new SpannableStringBuilder(group.getMembersCount() + " " + getContext().getResources().getString(R.string.member));

        v.setSpan(new MembersSpan(), 0, v.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        v.append(" / " + group.getPostCount() + " " + getContext().getResources().getString(R.string.post));
        detailView.setText(v);
        descriptionView.setText(data.getDescription());

        // Loads the medium-size avatar, passing ic_group_avatar as the default drawable.
        ImageLoader.loadImage(context, avatarView,
                group.getGroupAvatarUrl(ImageSize.Medium),
                R.drawable.ic_group_avatar);

        try {
            bindActions(group);
        } catch (Exception e) {
            e.printStackTrace();
            resetActionButtons();
        }

        SpannableStringBuilder owner = new SpannableStringBuilder(getContext().getString(R.string.owner) + ": ");
        int start = owner.length();
        owner.append(group.getOwner().getName2());
        // Only the owner's name gets the link color; the "owner: " prefix keeps the default color.
        owner.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.link_text_color_light)), start, owner.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ownerView.setText(owner);
        ownerView.setOnClickListener(actionClickListener);

        membersCountView.setText(group.getMembersCount() + " ");
        postCountView.setText(group.getPostCount() + " ");

        // The certification icon is shown whenever certification text exists; clicking it shows
        // that text in a toast.
        if (data.getCertified() != null) {
            certifyIcon.setVisibility(View.VISIBLE);
        } else {
            certifyIcon.setVisibility(View.GONE);
        }

        setMembershipRequestCount(group.getMembershipRequest());

        // Tag and icon must agree with the group's flag, because clicks read the tag to decide
        // which way to toggle.
        if (group.isGroupNotifEnable()) {
            notifIcon.setTag(notifOnTag);
            notifIcon.setImageResource(R.drawable.ic_action_alarm_notif_on_light);
        } else {
            notifIcon.setTag(notifOffTag);
            notifIcon.setImageResource(R.drawable.ic_action_alarm_notif_off_light);
        }
        // Supervisors are rebuilt last, after the other fields are bound.
        bindSupervisors();
    }
}
