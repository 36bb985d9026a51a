/*
 * Sends one editContent request with every group attribute held by the task: image file, texts,
 * tags, type, posting restriction, flags and the member, admin and moderator lists. On success
 * doInBackground returns the whole BaseResponse. On failure it returns null, and the caller must
 * read that null as failure. Either way, onPostExecute toasts whatever message doInBackground left
 * in errorMessage.
 */
package ir.lanveto.kowsarnet.content;

import android.util.Log;

import ir.lanveto.kowsarnet.app.KowsarnetApplication;
import ir.lanveto.kowsarnet.service.domain.BaseResponse;
import ir.lanveto.kowsarnet.service.domain.GroupCreateResponse;
import ir.lanveto.kowsarnet.service.domain.PostingRestriction;
import ir.lanveto.kowsarnet.util.AppUtils;
import app.api.ApiUrls;
import app.api.KowsarnetServiceApi;

import org.apache.commons.lang3.StringUtils;

import java.io.File;
import java.util.List;

public class EditGroupTask extends DialogTask<BaseResponse<GroupCreateResponse>> {
    private long tagId;
    private File imageFile;
    private String name;
    private String description;
    private String location;
    private List<String> tags;
    private int type;
    private PostingRestriction access;
    private boolean secret;
    private boolean isPrivate;
    private List<String> members;
    private List<String> admins;
    private List<String> moderators;
    private String errorMessage;
    private boolean notify;


    /**
     * The parameters put notify before secret and isPrivate, and calls must keep this order
     * because the three booleans cannot be told apart by type.
     */
    public EditGroupTask(long tagId, File imageFile, String name, String description, String location, List<String> tags, int type, PostingRestriction access, boolean notify, boolean secret, boolean isPrivate, List<String> members, List<String> admins, List<String> moderators) {
        this.tagId = tagId;
        this.imageFile = imageFile;
        this.name = name;
        this.description = description;
        this.location = location;
        this.tags = tags;
        this.type = type;
        this.access = access;
        this.notify = notify;
        this.secret = secret;
        this.isPrivate = isPrivate;
        this.members = members;
        this.admins = admins;
        this.moderators = moderators;
    }

    @Override
    protected BaseResponse<GroupCreateResponse> doInBackground(Void... voids) {
        try {
            // The fields are forwarded in the same order as the constructor parameters.
            BaseResponse<GroupCreateResponse> baseResponse = KowsarnetServiceApi.getInstance().editContent(tagId, imageFile, name, description, location, tags, type, access, notify, secret, isPrivate, members, admins, moderators);
            // In debug mode the full response is serialized with the shared Gson instance and
            // logged.
            if (ApiUrls.debugMode)
                Log.e("LOG", "EditGroupTask result: " + KowsarnetServiceApi.getGson().toJson(baseResponse));
            if (baseResponse.isSuccess() && baseResponse.getResult() != null) {
                // On success the toast text comes from the inner GroupCreateResponse message, not
                // from the outer response.
                errorMessage = baseResponse.getResult().getMessage();
                return baseResponse;
            } else {
                // This branch also covers a success flag with a null result, which is treated as a
                // failure.
                errorMessage = baseResponse.getMessage();
            }
        } catch (Exception e) {
            e.printStackTrace();
            errorMessage = ErrorType.fromException(e).getMessage();
        }
        return null;
    }

    @Override
    protected void onPostExecute(BaseResponse<GroupCreateResponse> result) {
        super.onPostExecute(result);
        // There is no fallback text, so a failure with an empty message shows no toast at all.
        if (!StringUtils.isEmpty(errorMessage)) {
            AppUtils.showLongToast(KowsarnetApplication.getAppContext(), errorMessage).show();
        }
    }

}
