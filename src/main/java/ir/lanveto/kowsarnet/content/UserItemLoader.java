package ir.lanveto.kowsarnet.content;

import android.content.Context;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.app.KowsarnetApplication;
import ir.lanveto.kowsarnet.service.domain.Activity2;
import ir.lanveto.kowsarnet.service.domain.ListResponse;
import app.api.KowsarnetServiceApi;

public class UserItemLoader extends PageLoader<ListResponse<Activity2>> {
    private long userId;

    /**
     * userId 0 is passed on to getAttachments as is.
     */
    public UserItemLoader(Context context) {
        this(context, 0);
    }

    public UserItemLoader(Context context, long userId) {
        super(context);
        this.userId = userId;
    }

    @Override
    protected ListResponse<Activity2> fetchPage(int offset, int limit) {
        try {
            ListResponse<Activity2> result = KowsarnetServiceApi.getInstance().getActivities(userId, offset, limit);

            // Unsuccessful responses without a message carry the no-result hint back to the caller.
            if (!result.isSuccess() && (result.getMessage() == null || result.getMessage().equals(""))) {
                result.setMessage(KowsarnetApplication.getAppContext().getResources().getString(R.string.hint_no_result));
            }

            // A failure is returned with its message. A null response throws at isSuccess and comes back from the
            // catch as an error response.
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return ListResponse.error(Activity2.class, ErrorType.fromException(e).getMessage());
        }
    }
}
