/*
 * Fetches CircleLists through the service's getBanners call and returns the raw BaseResponse
 * without checking its success flag. Judging success is left to the code that receives the result.
 */
package ir.lanveto.kowsarnet.content;

import android.util.Log;

import ir.lanveto.kowsarnet.service.domain.BaseResponse;
import ir.lanveto.kowsarnet.service.domain.CircleLists;
import app.api.ApiUrls;
import app.api.KowsarnetServiceApi;
import com.google.gson.Gson;

public class FetchPostRecipientsTask extends DialogTask<BaseResponse<CircleLists>> {

    @Override
    protected BaseResponse<CircleLists> doInBackground(Void... voids) {
        try {
            BaseResponse<CircleLists> result = KowsarnetServiceApi.getInstance().getBanners();
            if (ApiUrls.debugMode)
                Log.e("lll", "GetPostRecipientsNewTask result: " + new Gson().toJson(result));
            return result;
        } catch (Exception e) {
            // The exception is neither logged nor turned into a message, so null is the only sign
            // of failure.
            return null;
        }
    }
}
