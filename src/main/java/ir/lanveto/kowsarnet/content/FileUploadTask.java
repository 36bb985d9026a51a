/*
 * Uploads a file with its title, description, category, tags and type through the service API. It
 * hands the full response to onPostExecute, or null when the call fails or throws. Any message
 * collected along the way is shown as a long toast, whatever the outcome. On success that is the
 * result's own message; on failure it is the response message or the exception's ErrorType
 * message.
 */
package ir.lanveto.kowsarnet.content;

import ir.lanveto.kowsarnet.app.KowsarnetApplication;
import ir.lanveto.kowsarnet.service.domain.BaseResponse;
import ir.lanveto.kowsarnet.service.domain.GroupCreateResponse;
import ir.lanveto.kowsarnet.util.AppUtils;
import app.api.KowsarnetServiceApi;

import java.io.File;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class FileUploadTask extends DialogTask<BaseResponse<GroupCreateResponse>> {

    private File file;
    private int type;
    private String title, description, category;
    private List<String> tags;
    private String errorMessage;

    public FileUploadTask(File file, String title, String description, String category, List<String> tags, int type) {

        this.file = file;
        this.title = title;
        this.description = description;
        this.category = category;
        this.tags = tags;
        this.type = type;

    }

    @Override
    protected BaseResponse<GroupCreateResponse> doInBackground(Void... voids) {
        try {
            BaseResponse<GroupCreateResponse> res = KowsarnetServiceApi.getInstance().uploadContent(file, title, description, category, tags, type);
            if (res.isSuccess()) {
                // On success the toast text comes from the result payload rather than the
                // response, so a success notice can be shown too. A null result here throws and
                // lands in the catch.
                errorMessage = res.getResult().getMessage();
                return res;
            } else
                errorMessage = res.getMessage();
        } catch (Exception e) {
            e.printStackTrace();
            errorMessage = ErrorType.fromException(e).getMessage();
        }
        return null;
    }

    @Override
    protected void onPostExecute(BaseResponse<GroupCreateResponse> response) {
        super.onPostExecute(response);
        if (!StringUtils.isEmpty(errorMessage))
            AppUtils.showLongToast(KowsarnetApplication.getAppContext(), errorMessage).show();
    }
}
