/*
 * Maps each group membership action to a wire string and an Android view id, and drives it through
 * three stages. fromId turns a tapped view id into an action, and doAction or doActionAsync sends
 * it to the service API for a group and user. getDisplayName and getProgressMessage pick UI
 * strings from the group's current permission or membership role. After the server succeeds,
 * onActionDoneSuccessfully updates the group's allowed next action and role locally, or posts a
 * removal event for a list row, and returns the message to show. Both text methods must therefore
 * read the group before onActionDoneSuccessfully changes it.
 */
package ir.lanveto.kowsarnet.service.domain;

import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;

import com.google.gson.annotations.SerializedName;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.app.KowsarnetApplication;
import ir.lanveto.kowsarnet.content.EventType;
import ir.lanveto.kowsarnet.content.PositionedActionHolder;

import com.koushikdutta.async.future.FutureCallback;

import app.api.KowsarnetServiceApi;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.concurrent.ExecutionException;

public enum GroupAction {

    @SerializedName("join")
    Join("join", R.id.action_join),

    @SerializedName("leave")
    Leave("leave", R.id.action_leave),

    @SerializedName("killinvitation")
    KillInvitation("killinvitation", R.id.action_killinvitation),

    /**
     * Without a SerializedName, Gson maps this constant by its constant name, but toString gives
     * "join", the same wire value as Join, so both send the same action string to the API.
     */
    AcceptInvitation("join", R.id.action_accept_invitation),

    @SerializedName("acceptrequest")
    AcceptRequest("acceptrequest", R.id.action_accept_request),

    @SerializedName("killrequest")
    KillRequest("killrequest", R.id.action_kill_request),
    ;

    private final String value;

    /**
     * Resource id of the menu or button view that triggers this action; fromId searches on it.
     */
    private int id;

    /**
     * Set only by the blocking doAction; since enum constants are singletons, this value is shared
     * by every caller of the same constant.
     */
    private int userId;

    GroupAction(String value, int id) {
        this.value = value;
        this.id = id;
    }

    @Override
    public String toString() {
        return this.value;
    }

    /**
     * Linear scan in declaration order that returns the first constant whose view id equals i, or
     * null when no constant matches, so callers must handle null.
     */
    public static GroupAction fromId(int i) {
        for (GroupAction action : GroupAction.values()) {
            if (action.getId() == i) {
                return action;
            }
        }
        return null;
    }

    /**
     * Blocking call that stores id, then hands the group's id, the user id and this constant to
     * the service API's fetchComments, passing on any auth, IO or thread exception it throws.
     */
    public BaseResponse<PostPermissionResponse> doAction(Group3 group, int id) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        this.userId = id;
        return KowsarnetServiceApi.getInstance().fetchComments(group.getId(), id, this);
    }

    /**
     * Non-blocking form of doAction; the result or error arrives through cb, and userId is not set
     * here.
     */
    public void doActionAsync(Group3 group, int id, FutureCallback<BaseResponse<PostPermissionResponse>> cb) {
        KowsarnetServiceApi.getInstance().fetchCommentsAsync(group.getId(), id, this, cb);
    }

    /**
     * Returns the button label; for Join and Leave the label depends on the group state, and an
     * unknown constant gives an empty string.
     */
    public String getDisplayName(Group3 group) {
        switch (this) {
            case Join:
                // A public group joins directly and a private one asks to join; any other
                // permission gives an empty label, so the button text is blank.
                switch (group.getUserPermission()) {
                    case Public:
                        return KowsarnetApplication.getContext().getString(R.string.join_group);

                    case Private:
                        return KowsarnetApplication.getContext().getString(R.string.ask_to_join);

                    default:
                        return "";
                }
            case Leave:
                // Leave is also used to withdraw a pending request: None and PendingRequest show
                // the kill-request label, the four member roles show leave, and any other role
                // falls back to the kill-invitation label.
                switch (group.getUserInGroupStatus()) {
                    case None:
                    case PendingRequest:
                        return KowsarnetApplication.getContext().getString(R.string.kill_request);
                    case Admin:
                    case Owner:
                    case Supervisor:
                    case Member:
                        return KowsarnetApplication.getContext().getString(R.string.leave_group);
                    default:
                        return KowsarnetApplication.getContext().getString(R.string.kill_invention);
                }

            case KillInvitation:
                return KowsarnetApplication.getContext().getString(R.string.kill_invention);
            case AcceptInvitation:
                return KowsarnetApplication.getContext().getString(R.string.accept_invention);
            case AcceptRequest:
                return KowsarnetApplication.getContext().getString(R.string.accept_request);
            case KillRequest:
                return KowsarnetApplication.getContext().getString(R.string.reject_request);
            default:
                return "";
        }
    }

    public int getId() {
        return this.id;
    }

    /**
     * Same branching as getDisplayName, but yields the in-progress message, and null instead of an
     * empty string for unhandled cases.
     */
    public String getProgressMessage(Group3 group) {
        switch (this) {
            case Join:
                switch (group.getUserPermission()) {
                    case Public:
                        return KowsarnetApplication.getContext().getString(R.string.joining_group);

                    case Private:
                        return KowsarnetApplication.getContext().getString(R.string.asking_to_join_group);

                    default:
                        return null;
                }
            case Leave:
                switch (group.getUserInGroupStatus()) {
                    case None:
                    case PendingRequest:
                        return KowsarnetApplication.getContext().getString(R.string.killing_request);
                    case Admin:
                    case Owner:
                    case Supervisor:
                    case Member:
                        return KowsarnetApplication.getContext().getString(R.string.leaving_group);
                    default:
                        return KowsarnetApplication.getContext().getString(R.string.killing_invention);
                }

            case KillInvitation:
                return KowsarnetApplication.getContext().getString(R.string.killing_invention);
            case AcceptInvitation:
                return KowsarnetApplication.getContext().getString(R.string.accepting_invention);
            case AcceptRequest:
                return KowsarnetApplication.getContext().getString(R.string.accepting_requesting);
            case KillRequest:
                return KowsarnetApplication.getContext().getString(R.string.killing_requesting);
            default:
                return null;
        }
    }

    /**
     * Called after the server accepted the action; mutates group so the UI can offer the opposite
     * action next, then returns the success message, or null for an unhandled permission.
     */
    public String onActionDoneSuccessfully(Group3 group, int position) {
        switch (this) {
            case Join:
                // Example: joining a private group sets the next action to Leave and the role to
                // PendingRequest, so a later Leave takes the kill-request branch in every method
                // here.
                switch (group.getUserPermission()) {
                    case Public:
                        group.setPermittedAction(Leave);
                        group.setUserInGroupStatus(GroupRole.Member);
                        return KowsarnetApplication.getContext().getString(R.string.joined_to_group);

                    case Private:
                        group.setPermittedAction(Leave);
                        group.setUserInGroupStatus(GroupRole.PendingRequest);
                        return KowsarnetApplication.getContext().getString(R.string.asked_to_join_group);
                    default:
                        return null;
                }
            case Leave:
                // Every Leave outcome resets the group to Join with role None; the branches differ
                // only in the returned message.
                switch (group.getUserInGroupStatus()) {
                    case None:
                    case PendingRequest:
                        group.setPermittedAction(Join);
                        group.setUserInGroupStatus(GroupRole.None);
                        return KowsarnetApplication.getContext().getString(R.string.killed_request);
                    case Admin:
                    case Owner:
                    case Supervisor:
                    case Member:
                        group.setPermittedAction(Join);
                        group.setUserInGroupStatus(GroupRole.None);
                        return KowsarnetApplication.getContext().getString(R.string.leaved_group);
                    default:
                        group.setPermittedAction(Join);
                        group.setUserInGroupStatus(GroupRole.None);
                        return KowsarnetApplication.getContext().getString(R.string.killed_invention);
                }
            case KillInvitation:
                group.setPermittedAction(Join);
                group.setUserInGroupStatus(GroupRole.None);
                return KowsarnetApplication.getContext().getString(R.string.killed_invention);
            case AcceptInvitation:
                group.setPermittedAction(Leave);
                group.setUserInGroupStatus(GroupRole.Member);
                return KowsarnetApplication.getContext().getString(R.string.accepted_invention);
            case AcceptRequest:
                // Accepting or rejecting another user's request leaves group untouched; instead it
                // posts a REMOVE event carrying position, and position is used only in these two
                // cases.
                EventBus.getDefault().post(new PositionedActionHolder(position, EventType.REMOVE));
                return KowsarnetApplication.getContext().getString(R.string.accepted_request);
            case KillRequest:
                EventBus.getDefault().post(new PositionedActionHolder(position, EventType.REMOVE));
                return KowsarnetApplication.getContext().getString(R.string.killed_requested);
            default:
                return null;
        }
    }
}
