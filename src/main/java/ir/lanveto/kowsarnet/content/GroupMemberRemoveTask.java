/*
 * Removes a user from a group through moveItem and, on success, posts an ItemActionHolder REMOVE
 * event on the default EventBus. A toast appears either way: a formatted confirmation on success,
 * or the server or exception message on failure.
 */
package ir.lanveto.kowsarnet.content;

import app.api.KowsarnetServiceApi;

import de.greenrobot.event.EventBus;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.app.KowsarnetApplication;
import ir.lanveto.kowsarnet.service.domain.ApiResponse;
import ir.lanveto.kowsarnet.service.domain.BaseResponse;
import ir.lanveto.kowsarnet.service.domain.Group3;
import ir.lanveto.kowsarnet.service.domain.User;
import ir.lanveto.kowsarnet.util.AppUtils;

import org.apache.commons.lang3.StringUtils;

public class GroupMemberRemoveTask extends DialogTask<Boolean> {
    private User user;
    private String message;
    private Group3 group;

    public GroupMemberRemoveTask(Group3 group, User user) {
        this.group = group;
        this.user = user;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            BaseResponse<ApiResponse> response = KowsarnetServiceApi.getInstance().moveItem(group, user);
            if (response.isSuccess()) {
                String format = KowsarnetApplication.getAppContext().getResources()
                        .getString(R.string.remove_member_from_group_dialog_toast);
                // Each name is padded with spaces and wrapped in guillemets before formatting. A
                // user named N fills the first placeholder as " «N» ", and the group name fills
                // the second the same way.
                message = String.format(format, " «" + user.getName2() + "» ", " «" + group.getName() + "» ");
                return Boolean.TRUE;
            } else {
                message = response.getMessage();
            }
        } catch (Exception e) {
            e.printStackTrace();
            message = ErrorType.fromException(e).getMessage();
        }
        return Boolean.FALSE;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);
        if (success) {
            // The event is posted here rather than in doInBackground, so subscribers hear of the
            // removal only after a true result.
            EventBus.getDefault().post(new ItemActionHolder(group, user, EventType.REMOVE));

        }
        if (!StringUtils.isEmpty(message)) {
            AppUtils.showLongToast(KowsarnetApplication.getAppContext(), message).show();
        }
    }
}
