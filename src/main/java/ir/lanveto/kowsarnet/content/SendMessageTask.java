/*
 * Sends text, a group name, a Message category and a file list to a list of users in one API call,
 * and reports the outcome. doInBackground returns true only on a successful response; otherwise it
 * stores the server or exception message in errorMessage. On success, onPostExecute broadcasts an
 * add event and swaps in the success string, then toasts whatever errorMessage holds.
 */
package ir.lanveto.kowsarnet.content;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.app.KowsarnetApplication;
import ir.lanveto.kowsarnet.service.domain.ApiResponse;
import ir.lanveto.kowsarnet.service.domain.BaseResponse;
import ir.lanveto.kowsarnet.service.domain.Message;
import ir.lanveto.kowsarnet.service.domain.User;
import ir.lanveto.kowsarnet.util.AppUtils;

import app.api.KowsarnetServiceApi;

import de.greenrobot.event.EventBus;

import org.apache.commons.lang3.StringUtils;

import java.io.File;
import java.util.List;

public class SendMessageTask extends DialogTask<Boolean> {
    private final String text;
    private String errorMessage;
    private List<User> items;
    private String groupName;
    private List<File> fileList;
    private Message category;

    public SendMessageTask(List<User> items, String text, String groupName, Message category, List<File> fileList) {
        this.text = text;
        this.items = items;
        this.groupName = groupName;
        this.category = category;
        this.fileList = fileList;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            KowsarnetServiceApi api = KowsarnetServiceApi.getInstance();
            // A null response throws on isSuccess, is caught below and reports the ErrorType
            // message.
            BaseResponse<ApiResponse> response = api.sendMessageToUsers(items, text, groupName, category, fileList);
            if (response.isSuccess())
                return true;
            else
                errorMessage = response.getMessage();
        } catch (Exception e) {
            e.printStackTrace();
            errorMessage = ErrorType.fromException(e).getMessage();
        }
        // Reached after a failed response or an exception, each of which has already assigned
        // errorMessage.
        return false;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        if (aBoolean) {
            // On success an ItemRequest with EventType.ADD and a null first argument goes to
            // EventBus.getDefault().post. After that, the success text is placed in errorMessage.
            EventBus.getDefault().post(new ItemRequest(null, EventType.ADD, false, false));
            errorMessage = KowsarnetApplication.getAppContext().getString(R.string.send_message_successfully);
        }
        // On failure this shows the stored text; if the server gave no message, nothing is shown.
        if (!StringUtils.isEmpty(errorMessage))
            AppUtils.showLongToast(KowsarnetApplication.getAppContext(), errorMessage).show();
    }

}
