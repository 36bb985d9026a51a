/*
 * Calls the service for the blocked list and the locations, and returns true only when both
 * responses are non-null and successful. An exception in either call returns false.
 */
package ir.lanveto.kowsarnet.content;

import ir.lanveto.kowsarnet.service.domain.BaseResponse;
import app.api.KowsarnetServiceApi;

public class SessionCheckTask extends DialogTask<Boolean> {

    @Override
    protected Boolean doInBackground(Void... voids) {

        try {

            BaseResponse listRes = KowsarnetServiceApi.getInstance().getBlockedList();
            boolean isListOk = listRes != null && listRes.isSuccess();

            // Runs even when the first check failed, because the two results are combined only
            // afterwards.
            BaseResponse locationsRes = KowsarnetServiceApi.getInstance().getLocations();
            boolean isLocationsOk = locationsRes != null && locationsRes.isSuccess();

            return isListOk && isLocationsOk;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
