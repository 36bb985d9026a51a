package app.api;

import com.koushikdutta.async.future.FutureCallback;

import ir.lanveto.kowsarnet.app.AppSettings;
import ir.lanveto.kowsarnet.service.domain.StringValue;

class LoginRetryCallback implements FutureCallback<StringValue> {

    final ResponseCallback responseCallback;

    LoginRetryCallback(ResponseCallback responseCallback) {
        this.responseCallback = responseCallback;
    }

    /**
     * Re-enqueues the original request only when the token request succeeded. The token is
     * stored only on success; a failure is reported to the original callback with a null result.
     */
    @Override
    public void onCompleted(Exception exception, StringValue stringValue) {
        if (stringValue != null && stringValue.isSuccess()) {
            AppSettings.getInstance().setKeyToken(stringValue.getStringValue());
            ApiClient.enqueue(responseCallback.request, responseCallback.callback);
        } else {
            responseCallback.callback.onCompleted(exception, null);
        }
    }

}
