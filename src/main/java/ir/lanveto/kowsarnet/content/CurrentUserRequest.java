package ir.lanveto.kowsarnet.content;

import ir.lanveto.kowsarnet.service.domain.BaseResponse;
import ir.lanveto.kowsarnet.service.domain.ModuleLinks;
import app.api.KowsarnetServiceApi;

/**
 * Fetches the current user's links to the other systems again. The callback gets the server's
 * response, or null when the call threw; showing its message is left to the caller.
 */
public class CurrentUserRequest extends DialogTask<BaseResponse<ModuleLinks>> {

    @Override
    protected BaseResponse<ModuleLinks> doInBackground(Void... params) {
        try {
            return KowsarnetServiceApi.getInstance().getCurrentUser();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
