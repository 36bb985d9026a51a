package app.api;

import f.h.a.h0.q;

import ir.lanveto.kowsarnet.app.AppSettings;
import ir.lanveto.kowsarnet.service.domain.StringValue;

class LoginRetryCallback implements q<StringValue> {

    final ResponseCallback responseCallback;

    LoginRetryCallback(ResponseCallback responseCallback) {
        this.responseCallback = responseCallback;
    }

    /**
     * Re-enqueues the original request whether or not the token request succeeded. The token is
     * stored only on success.
     */
    @Override
    public void c(Exception exception, StringValue stringValue) {
        if (stringValue != null && stringValue.isSuccessful())
            AppSettings.getInstance().setKeyToken(stringValue.getStringValue());
        ApiClient.enqueue(responseCallback.request, responseCallback.callback);
    }

}
