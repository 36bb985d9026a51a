/*
 * Requests the session's AccountSettings from the service in the background. It logs the
 * serialized response in debug mode and returns it unchecked. It returns null only when an
 * exception is thrown.
 */
package ir.lanveto.kowsarnet.content;

import android.util.Log;

import ir.lanveto.kowsarnet.service.domain.AccountSettings;
import ir.lanveto.kowsarnet.service.domain.BaseResponse;
import app.api.ApiUrls;
import app.api.KowsarnetServiceApi;

public class InitializeAppTask extends DialogTask<BaseResponse<AccountSettings>> {

    @Override
    protected BaseResponse<AccountSettings> doInBackground(Void... voids) {
        try {
            BaseResponse<AccountSettings> result = KowsarnetServiceApi.getInstance().getSession();
            if (ApiUrls.debugMode)
                Log.e("LOG", "GlobalInitializeTask res: " + KowsarnetServiceApi.getGson().toJson(result));
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
