/*
 * Sends API calls through a caller-supplied request builder, adding a timeout and the stored auth
 * token, and parses each reply into the caller's BaseResponse subtype, either by blocking on the
 * future or through a callback. buildRequest sends the parameters as multipart, form-body or query
 * values, chosen by the files and the method. Both paths post an edit event for replies that need
 * action and log out on unauthorized replies unless silent. On an auth-required reply they fetch a
 * fresh token with the stored credentials, store it in the app settings and the token manager,
 * then rebuild and rerun the request once and hand back the rerun's reply without checking it.
 */
package app.api;

import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.webkit.MimeTypeMap;

import com.google.gson.reflect.TypeToken;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.builder.Builders;
import com.koushikdutta.ion.future.ResponseFuture;

import ir.lanveto.kowsarnet.app.AppSettings;
import ir.lanveto.kowsarnet.service.authenticator.AuthTokenManager;
import ir.lanveto.kowsarnet.service.domain.BaseResponse;
import ir.lanveto.kowsarnet.service.domain.StringValue;
import ir.lanveto.kowsarnet.util.NavigationUtils;

import org.apache.commons.lang3.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

public class AsyncApiClient {

    /* start -> request constructor */
    public static class AsyncRequest<T> {

        private AsyncHttpMethod method;
        /**
         * buildRequest only adds the timeout, parameters and token to this builder.
         */
        private Builders.Any.B client;
        /**
         * Sent as request parameters, not HTTP headers: as multipart fields, form-body values or
         * query values depending on the call.
         */
        private Map<String, List<String>> headers;
        private TypeToken<T> type;
        /**
         * Maps a form name to its files; each file becomes a multipart part under that key.
         */
        private Map<String, List<File>> files;
        /**
         * Silent skips the edit event and the unauthorized logout, not the token refresh.
         */
        private boolean silent;

        public AsyncRequest(AsyncHttpMethod method, Builders.Any.B client, Map<String, List<String>> headers, TypeToken<T> type) {
            this(method, client, false, headers, type, null);
        }

        public AsyncRequest(AsyncHttpMethod method, Builders.Any.B client, boolean silent, Map<String, List<String>> headers, TypeToken<T> type) {
            this(method, client, silent, headers, type, null);
        }

        public AsyncRequest(AsyncHttpMethod method, Builders.Any.B client, Map<String, List<String>> headers, TypeToken<T> type, Map<String, List<File>> files) {
            this(method, client, false, headers, type, files);
        }

        public AsyncRequest(AsyncHttpMethod method, Builders.Any.B client, boolean silent, Map<String, List<String>> headers, TypeToken<T> type, Map<String, List<File>> files) {
            this.method = method;
            this.client = client;
            this.headers = headers;
            this.type = type;
            this.files = files;
            this.silent = silent;
        }
    }

    /* end -> request constructor */
    protected static <T extends BaseResponse> T executeSync(AsyncRequest<T> request) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {

        // Blocks until the reply is parsed; a failed request surfaces as the ExecutionException or
        // InterruptedException from get().
        T t = buildRequest(request).get();

        if (!request.silent && t != null && t.needsAction())
            NavigationUtils.postEditEvent(t.getResultStatus(), null);

        if (t != null && t.isAuthRequired()) {
            // Either credential missing throws, where the Retrofit path logs out only when both
            // are empty.
            if (StringUtils.isEmpty(AppSettings.getInstance().getUsername()) || StringUtils.isEmpty(AppSettings.getInstance().getPassword()))
                throw new RuntimeException("Login first");
            StringValue stringValue = KowsarnetServiceApi.getInstance().requestToken(AppSettings.getInstance().getUsername(), AppSettings.getInstance().getPassword(), false);
            if (stringValue.isSuccess()) {
                AppSettings.getInstance().setKeyToken(stringValue.getStringValue());
                // The same token is stored in both places.
                AuthTokenManager.getInstance().setAuthToken(null, stringValue.getStringValue());
            }
            // Runs even when the token request failed, then with the old token; the rerun's reply
            // skips the edit, auth and unauthorized checks.
            return buildRequest(request).get();
        } else if (!request.silent && t != null && t.isUnauthorized()) {
            // A non-silent unauthorized reply logs out and returns null; a silent one is returned.
            NavigationUtils.forceLogout(t.getMessage());
            return null;
        }

        return t;
    }

    protected static <T extends BaseResponse> void enqueue(AsyncRequest<T> request, FutureCallback<T> callback) {

        // Applies the same checks as executeSync inside the builder's callback; e reaches the
        // caller only in the last branch, such as when the request failed and result is null.
        buildRequest(request).setCallback(new FutureCallback<T>() {
            @Override
            public void onCompleted(Exception e, T result) {
                if (!request.silent && result != null && result.needsAction())
                    NavigationUtils.postEditEvent(result.getResultStatus(), null);

                if (result != null && result.isAuthRequired()) {
                    // Missing credentials are reported as an exception with a null result, not as
                    // a logout.
                    if (StringUtils.isEmpty(AppSettings.getInstance().getUsername()) || StringUtils.isEmpty(AppSettings.getInstance().getPassword()))
                        callback.onCompleted(new RuntimeException("Login first!"), null);
                    else
                        KowsarnetServiceApi.getInstance().requestTokenAsync(AppSettings.getInstance().getUsername(), AppSettings.getInstance().getPassword(), false, new FutureCallback<StringValue>() {
                            @Override
                            public void onCompleted(Exception e, StringValue stringValue) {
                                if (stringValue != null && stringValue.isSuccess()) {
                                    AppSettings.getInstance().setKeyToken(stringValue.getStringValue());
                                    // The token manager's completion is ignored, and the rerun
                                    // below does not wait for it.
                                    AuthTokenManager.getInstance().updateAuthToken(null, stringValue.getStringValue(), new FutureCallback<Boolean>() {
                                        @Override
                                        public void onCompleted(Exception e, Boolean aBoolean) {

                                        }
                                    });
                                }
                                // Runs whether or not the token request succeeded, so a failed
                                // refresh reruns with the previous token and the caller receives
                                // that reply directly.
                                buildRequest(request).setCallback(callback);
                            }
                        });
                } else if (!request.silent && result != null && result.isUnauthorized()) {
                    NavigationUtils.forceLogout(result.getMessage());
                    // After the logout the caller gets a null result and no exception.
                    callback.onCompleted(null, null);
                } else
                    callback.onCompleted(e, result);
            }
        });
    }

    private static <T> ResponseFuture<T> buildRequest(AsyncRequest<T> request) {
        // The timeout is set on the caller's builder on every build, including the rerun.
        Builders.Any.B barcodeRequestClient = request.client.setTimeout(20000);
        // A non-null multipart builder means at least one file was added, which takes priority
        // over the method; otherwise POST sends form-body parameters and every other method sends
        // query parameters.
        Builders.Any.M multipartRequestBuilder = buildMultipartBody(barcodeRequestClient, request.files);
        ResponseFuture<T> resultFuture;

        /* start -> determine request type */
        if (multipartRequestBuilder != null) {
            resultFuture = multipartRequestBuilder.setMultipartParameters(request.headers).setMultipartParameters(authHeaders()).as(request.type);
        } else if (request.method.equals(AsyncHttpMethod.POST))
            resultFuture = barcodeRequestClient.setBodyParameters(request.headers).setBodyParameters(authHeaders()).as(request.type);
        else
            resultFuture = barcodeRequestClient.addQueries(request.headers).addQueries(authHeaders()).as(request.type);

        /* end -> determine request type */
        return resultFuture;
    }

    /**
     * Built fresh on each call, so a rerun after a refresh sends the token now stored in the
     * settings, under the parameter name auth.token.
     */
    private static Map<String, List<String>> authHeaders() {
        Map<String, List<String>> headers = new HashMap<String, List<String>>();
        headers.put("auth.token", Collections.singletonList(AppSettings.getInstance().getKeyToken()));
        return headers;
    }

    /**
     * Starts the multipart builder from the first file and chains the rest onto it; with files
     * null or holding only empty lists, such as {photo=[]}, it returns null and the request is not
     * multipart. Two files under photo give two parts both named photo.
     */
    private static Builders.Any.M buildMultipartBody(Builders.Any.B barcodeRequestClient, Map<String, List<File>> files) {
        Builders.Any.M multipartRequestBuilder = null;
        if (files != null)
            for (Map.Entry<String, List<File>> entry : files.entrySet()) {
                for (File file : entry.getValue()) {
                    if (multipartRequestBuilder == null)
                        multipartRequestBuilder = barcodeRequestClient.setMultipartFile(entry.getKey(), mimeTypeOf(file.getName()), file);
                    else
                        multipartRequestBuilder = multipartRequestBuilder.setMultipartFile(entry.getKey(), mimeTypeOf(file.getName()), file);
                }
            }
        return multipartRequestBuilder;
    }

    private static String mimeTypeOf(String filename) {
        // The MIME type may be null when the name's extension is not known to Android's MIME map.
        String extension = MimeTypeMap.getFileExtensionFromUrl(filename);
        return extension != null ? MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) : null;
    }

    protected enum AsyncHttpMethod {

        GET, POST, PUT, DELETE;

        @Override
        public String toString() {
            switch (this) {
                case GET: {
                    return "GET";
                }
                case POST: {
                    return "POST";
                }
                case PUT: {
                    return "PUT";
                }
                case DELETE: {
                    return "DELETE";
                }
                default: {
                    return super.toString();
                }
            }
        }

    }

}
