package app.api;

import f.h.a.h0.q;

import ir.lanveto.kowsarnet.app.AppSettings;
import ir.lanveto.kowsarnet.service.domain.BaseResponse;
import ir.lanveto.kowsarnet.service.retro.RetrofitClient;
import ir.lanveto.kowsarnet.util.NavigationUtils;

import java.lang.reflect.Type;

import m.d0;

import p.r;

/**
 * Handles an enqueued ApiClient call. It applies the same status rules as ApiClient.executeSync
 * and reports the outcome to the caller's callback.
 */
class ResponseCallback implements p.d_2<d0> {

    final ApiClient.ApiRequest request;
    final q callback;

    @SuppressWarnings("unchecked")
    ResponseCallback(ApiClient.ApiRequest request, q callback) {
        this.request = request;
        this.callback = callback;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void a(p.b<d0> call, r<d0> response) {
        try {
            String json = response.a().F();
            Type type = request.type.e();
            BaseResponse baseResponse = (BaseResponse) RetrofitClient.createGson().k(json, type);

            if (!request.silent && baseResponse.needsAction())
                NavigationUtils.postEditEvent(baseResponse.getResultStatus(), request.endpoint);
            // When a token is requested, the callback is not called here. LoginRetryCallback
            // reruns the request, and the rerun reports instead.
            if (baseResponse.isAuthRequired()) {
                if (o.a.a.b.b.b(AppSettings.getInstance().getUsername()) && o.a.a.b.b.b(AppSettings.getInstance().getPassword())) {
                    NavigationUtils.logoutAndShowMessage(null);
                    callback.c(null, null);
                } else {
                    KowsarnetServiceApi.getInstance().requestTokenAsync(AppSettings.getInstance().getUsername(), AppSettings.getInstance().getPassword(), false, new LoginRetryCallback(this));
                }
            } else if (!request.silent && baseResponse.isUnauthorized()) {
                NavigationUtils.logoutAndShowMessage(baseResponse.getMessage());
                callback.c(null, null);
            } else
                callback.c(null, baseResponse);
        } catch (Exception e) {
            // A parse failure or a null body reaches the callback as the exception, with a null
            // result.
            callback.c(e, null);
        }
    }

    @Override
    public void b(p.b<d0> call, Throwable throwable) {
        // A transport failure is reported as a null error with a null result, the same as a
        // logout.
        callback.c(null, null);
    }

}
