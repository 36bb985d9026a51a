/*
 * Runs a MessageAction on a Message and reports the outcome as a toast. doInBackground calls
 * action.doAction with the stored flag and, if it throws, records the ErrorType message in
 * errorMessage. onPostExecute then replaces that text with the action's own follow-up text on
 * success, or with the server message on failure. It shows errorMessage only when it is non-empty.
 */
package ir.lanveto.kowsarnet.content;

import ir.lanveto.kowsarnet.app.KowsarnetApplication;
import ir.lanveto.kowsarnet.service.domain.BaseResponse;
import ir.lanveto.kowsarnet.service.domain.EntityRef;
import ir.lanveto.kowsarnet.service.domain.Message;
import ir.lanveto.kowsarnet.service.domain.MessageAction;
import ir.lanveto.kowsarnet.util.AppUtils;

import org.apache.commons.lang3.StringUtils;

public class ActionTask extends DialogTask<BaseResponse<EntityRef>> {

    private Message target;
    private MessageAction action;
    private Boolean flag;
    private String errorMessage;

    public ActionTask(Message target, MessageAction action, boolean b) {
        this.target = target;
        this.action = action;
        this.flag = b;
    }

    @Override
    protected BaseResponse<EntityRef> doInBackground(Void... voids) {
        try {
            return action.doAction(target, flag);
        } catch (Exception e) {
            e.printStackTrace();
            errorMessage = ErrorType.fromException(e).getMessage();
        }
        return null;
    }

    @Override
    protected void onPostExecute(BaseResponse<EntityRef> res) {
        super.onPostExecute(res);

        // A null res means doAction threw, so the exception text already in errorMessage is kept
        // and shown.
        if (res != null) {
            if (res.isSuccess())
                errorMessage = action.onActionDoneSuccessfully(target, res, flag);
            else
                errorMessage = res.getMessage();
        }

        if (!StringUtils.isEmpty(errorMessage))
            AppUtils.showLongToast(KowsarnetApplication.getAppContext(), errorMessage).show();

    }

}
