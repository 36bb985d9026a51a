/*
 * Runs a GroupAction on a group and item through the action's own doAction, updates the local
 * Group3 from the result and announces the change on the default EventBus. The Boolean outcome
 * goes to onPostExecute, which asks the action for a success message or shows the stored failure
 * text as a long toast.
 */
package ir.lanveto.kowsarnet.content;

import de.greenrobot.event.EventBus;

import ir.lanveto.kowsarnet.app.KowsarnetApplication;
import ir.lanveto.kowsarnet.service.domain.BaseResponse;
import ir.lanveto.kowsarnet.service.domain.Group3;
import ir.lanveto.kowsarnet.service.domain.GroupAction;
import ir.lanveto.kowsarnet.service.domain.PostPermissionResponse;
import ir.lanveto.kowsarnet.util.AppUtils;

import org.apache.commons.lang3.StringUtils;

public class GroupActionTask extends DialogTask<Boolean> {
    private GroupAction action;
    private int itemId;
    private String errorMessage;
    private Group3 group;

    public GroupActionTask(Group3 group, GroupAction action, int itemId) {
        this.group = group;
        this.action = action;
        this.itemId = itemId;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        BaseResponse<PostPermissionResponse> res = null;
        try {
            res = action.doAction(group, itemId);
            if (res.isSuccess()) {

                // Accepting or rejecting a membership request lowers the group's pending request
                // count by one. Other actions instead copy the posting permissions the server
                // returned.
                if (action == GroupAction.AcceptRequest || action == GroupAction.KillRequest) {
                    group.setMembershipRequest(group.getMembershipRequest() - 1);
                    EventBus.getDefault().post(new ModeTargetPair(group, EventType.EDIT));
                } else {
                    group.setUserCanViewPost(res.getResult().isUserCanViewPost());
                    group.setUserCanPost(res.getResult().isUserCanPost());
                }
                EventBus.getDefault().post(new ActionOptionsHolder(group, EventType.EDIT));

                return Boolean.TRUE;
            } else {
                errorMessage = res.getMessage();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A null response also ends up here, because res.isSuccess() then throws.
            errorMessage = ErrorType.fromException(e).getMessage();
        }
        return Boolean.FALSE;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);
        if (success) {
            // On success the text to show comes from the action and replaces any earlier value; a
            // null or empty result shows no toast.
            errorMessage = action.onActionDoneSuccessfully(group, itemId);

        }
        if (!StringUtils.isEmpty(errorMessage)) {
            AppUtils.showLongToast(KowsarnetApplication.getAppContext(), errorMessage).show();
        }
    }
}
