/*
 * Fetches the chat groups for a post id and returns the ListResponse, logging it as JSON with a
 * new Gson instance in debug mode.
 */
package ir.lanveto.kowsarnet.content;

import android.util.Log;

import com.google.gson.Gson;

import ir.lanveto.kowsarnet.service.domain.ChatGroup;
import ir.lanveto.kowsarnet.service.domain.ListResponse;
import app.api.ApiUrls;
import app.api.KowsarnetServiceApi;

public class PostRecipientsTask extends DialogTask<ListResponse<ChatGroup>> {

    private String postId;

    public PostRecipientsTask(String postId) {
        this.postId = postId;
    }

    @Override
    protected ListResponse<ChatGroup> doInBackground(Void... voids) {
        try {
            ListResponse<ChatGroup> res = KowsarnetServiceApi.getInstance().getChatGroups(postId);

            if (ApiUrls.debugMode) {
                Log.e("lll", "GetPostRecipientsNewTask result: " + new Gson().toJson(res));
            }
            return res;
        } catch (Exception e) {
            // Any exception is swallowed without logging, so callers see only a null result and
            // cannot tell it apart from a null response.
            return null;
        }
    }
}
