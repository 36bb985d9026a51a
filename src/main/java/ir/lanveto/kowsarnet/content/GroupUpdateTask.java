/*
 * Sends a group's new name and description through getEpisodes and shows the reply's message as a
 * long toast, whether the call succeeded or not. No event is posted.
 */
package ir.lanveto.kowsarnet.content;

import app.api.KowsarnetServiceApi;
import ir.lanveto.kowsarnet.app.KowsarnetApplication;
import ir.lanveto.kowsarnet.service.domain.BaseResponse;
import ir.lanveto.kowsarnet.util.AppUtils;

import org.apache.commons.lang3.StringUtils;

public class GroupUpdateTask extends DialogTask<Boolean> {
    private long groupId;
    private String name;
    private String description;
    private String resultMessage;

    public GroupUpdateTask(long id, String name, String description) {
        this.groupId = id;
        this.name = name;
        this.description = description;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            BaseResponse r = KowsarnetServiceApi.getInstance().getEpisodes(groupId, name, description);
            if (r.isSuccess()) {
                // Both branches keep the server message, so success and failure differ only in the
                // Boolean returned.
                resultMessage = r.getMessage();
                return Boolean.TRUE;
            } else {
                resultMessage = r.getMessage();
            }
        } catch (Exception e) {
            e.printStackTrace();
            resultMessage = ErrorType.fromException(e).getMessage();
        }
        return Boolean.FALSE;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);
        // After an exception this holds the localized ErrorType text instead. A null or empty
        // message skips the toast.
        if (!StringUtils.isEmpty(resultMessage)) {
            AppUtils.showLongToast(KowsarnetApplication.getAppContext(), resultMessage).show();
        }

    }
}
