/*
 * Handles a queued Retrofit reply for ApiClient: parses the body with the request's type token,
 * posts an edit event when one is needed, and reports to the caller's callback. An auth-required
 * reply starts a token request whose LoginRetryCallback reruns the request through
 * ApiClient.enqueue, using this object's request and callback.
 */
package app.api;

import com.koushikdutta.async.future.FutureCallback;

import ir.lanveto.kowsarnet.app.AppSettings;
import ir.lanveto.kowsarnet.service.domain.BaseResponse;
import ir.lanveto.kowsarnet.service.retro.RetrofitClient;
import ir.lanveto.kowsarnet.util.NavigationUtils;

import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class ResponseCallback implements Callback<ResponseBody> {

    /**
     * Package-private so LoginRetryCallback can reuse the request and callback for the rerun.
     */
    final ApiClient.ApiRequest request;
    final FutureCallback callback;

    @SuppressWarnings("unchecked")
    ResponseCallback(ApiClient.ApiRequest request, FutureCallback callback) {
        this.request = request;
        this.callback = callback;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        try {
            // A non-successful status gives a null body, and Gson returns null for empty JSON;
            // either case throws here or just below and reaches the caller as an exception with a
            // null result.
            String json = response.body().string();
            Type type = request.type.getType();
            BaseResponse baseResponse = (BaseResponse) RetrofitClient.createGson().fromJson(json, type);

            if (!request.silent && baseResponse.needsAction())
                NavigationUtils.postEditEvent(baseResponse.getResultStatus(), request.endpoint);
            // When a token is requested, the callback is not called here. LoginRetryCallback
            // reruns the request, and the rerun reports instead, or reports the token failure.
            if (baseResponse.isAuthRequired()) {
                // Logout happens only when both credentials are empty, and the caller then gets
                // null with no exception.
                if (StringUtils.isEmpty(AppSettings.getInstance().getUsername()) && StringUtils.isEmpty(AppSettings.getInstance().getPassword())) {
                    NavigationUtils.forceLogout(null);
                    callback.onCompleted(null, null);
                } else {
                    KowsarnetServiceApi.getInstance().requestTokenAsync(AppSettings.getInstance().getUsername(), AppSettings.getInstance().getPassword(), false, new LoginRetryCallback(this));
                }
            } else if (!request.silent && baseResponse.isUnauthorized()) {
                NavigationUtils.forceLogout(baseResponse.getMessage());
                // A silent request skips this branch and receives the unauthorized reply as a
                // normal result.
                callback.onCompleted(null, null);
            } else
                callback.onCompleted(null, baseResponse);
        } catch (Exception e) {
            callback.onCompleted(e, null);
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable throwable) {
        // A transport failure reaches the callback as the exception, with a null result.
        callback.onCompleted(throwable instanceof Exception ? (Exception) throwable : new Exception(throwable), null);
    }

}
