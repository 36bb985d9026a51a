/*
 * Sends API calls through Retrofit and parses each JSON reply into the caller's BaseResponse
 * subtype, either blocking or through a callback. Both paths share buildCall, which picks one of
 * two Retrofit services by endpoint and a multipart, query or raw-parameter call by the request's
 * files and method. The blocking path checks the reply here, while the queued path hands it to
 * ResponseCallback. On an auth-required reply either path may force a logout, or fetch a fresh
 * token with the stored username and password, store it in the app settings and rerun the request.
 */
package app.api;

import com.google.gson.reflect.TypeToken;

import com.koushikdutta.async.future.FutureCallback;

import ir.lanveto.kowsarnet.app.AppSettings;
import ir.lanveto.kowsarnet.service.domain.BaseResponse;
import ir.lanveto.kowsarnet.service.domain.StringValue;
import ir.lanveto.kowsarnet.service.retro.ApiService;
import ir.lanveto.kowsarnet.service.retro.ProgressRequestBody;
import ir.lanveto.kowsarnet.service.retro.RetrofitClient;
import ir.lanveto.kowsarnet.util.FileUtils;
import ir.lanveto.kowsarnet.util.NavigationUtils;

import org.apache.commons.lang3.StringUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class ApiClient {

    /* start -> request constructor */
    public static class ApiRequest<T> {

        private HttpMethod method;
        /**
         * Left package-private, with type and silent, because ResponseCallback reads them when the
         * queued reply arrives.
         */
        String endpoint;
        private Map<String, Object> params;
        private String tag;
        TypeToken<T> type;
        /**
         * When non-empty, files switch the call to the dual multipart upload whatever the method;
         * tag names every file part.
         */
        private List<File> files;
        private ProgressRequestBody body;
        /**
         * Silent requests skip the edit event and the unauthorized logout, but still go through
         * the token refresh.
         */
        boolean silent;

        /**
         * The shorter constructors pass false for silent and null for tag, files and body, which
         * buildCall reads as no files.
         */
        public ApiRequest(HttpMethod method, String endpoint, Map<String, Object> params, TypeToken<T> type) {
            this(method, endpoint, false, params, type, null, null, null);
        }

        public ApiRequest(HttpMethod method, String endpoint, boolean silent, Map<String, Object> params, TypeToken<T> type) {
            this(method, endpoint, silent, params, type, null, null, null);
        }

        public ApiRequest(HttpMethod method, String endpoint, Map<String, Object> params, TypeToken<T> type, String tag, List<File> files) {
            this(method, endpoint, false, params, type, tag, files, null);
        }

        public ApiRequest(HttpMethod method, String endpoint, Map<String, Object> params, TypeToken<T> type, String tag, List<File> files, ProgressRequestBody body) {
            this(method, endpoint, false, params, type, tag, files, body);
        }

        public ApiRequest(HttpMethod method, String endpoint, boolean silent, Map<String, Object> params, TypeToken<T> type, String tag, List<File> files, ProgressRequestBody body) {
            this.method = method;
            this.endpoint = endpoint;
            this.params = params;
            this.type = type;
            this.tag = tag;
            this.files = files;
            this.body = body;
            this.silent = silent;
        }
    }
    /* end -> request constructor */

    protected static <T extends BaseResponse> T executeSync(ApiRequest<T> request) throws IOException {
        // Starts with retried false, so each call does at most one token refresh and rerun.
        return executeSync(request, false);
    }

    /**
     * An IOException from executing the call propagates, but any exception after that, including
     * one from the token request or the rerun, makes the method return null.
     */
    private static <T extends BaseResponse> T executeSync(ApiRequest<T> request, boolean retried) throws IOException {
        T response = null;

        Response<ResponseBody> call = ApiClient.buildCall(request).execute();
        try {
            // Retrofit gives a null body for a non-successful HTTP status, so this throws and the
            // method returns null; a 500 reply yields null, not an error response.
            String json = call.body().string();
            Type type = request.type.getType();
            response = RetrofitClient.createGson().fromJson(json, type);

            // The edit event is posted before the auth checks, so a reply that also needs auth
            // still posts it.
            if (!request.silent && response != null && response.needsAction()) {
                NavigationUtils.postEditEvent(response.getResultStatus(), request.endpoint);

            }

            // With retried true this branch is skipped, so a second auth-required reply falls to
            // the unauthorized check and is otherwise returned as is.
            if (response != null && response.isAuthRequired() && !retried) {
                // Logout happens only when both credentials are empty; with just one missing a
                // token is still requested.
                if (StringUtils.isEmpty(AppSettings.getInstance().getUsername()) && StringUtils.isEmpty(AppSettings.getInstance().getPassword())) {
                    NavigationUtils.forceLogout(null);
                    return null;
                } else {
                    // Otherwise a new token is requested and the whole request runs again once. The
                    // token is stored only when the token call succeeds, but the rerun happens
                    // either way.
                    StringValue stringValue = KowsarnetServiceApi.getInstance().requestToken(AppSettings.getInstance().getUsername(), AppSettings.getInstance().getPassword(),false);
                    if (stringValue.isSuccess())
                        AppSettings.getInstance().setKeyToken(stringValue.getStringValue());
                    return executeSync(request, true);
                }
            } else if (!request.silent && response != null && response.isUnauthorized()) {
                // A silent request skips this and gets the unauthorized reply back.
                NavigationUtils.forceLogout(response.getMessage());
                return null;
            }

        } catch (Exception e) {
            return null;
        }

        return response;
    }

    protected static <T extends BaseResponse> void enqueue(ApiRequest<T> request, FutureCallback<T> callback) {

        Call<ResponseBody> call = ApiClient.buildCall(request);

        call.enqueue(new ResponseCallback(request, callback));
    }

    /**
     * Files take priority over the method, so a GET with files is still sent as the dual multipart
     * upload; without files POST sends the params as form parts, while GET, DELETE and PUT pass
     * the raw map.
     */
    private static <T> Call<ResponseBody> buildCall(ApiRequest<T> request) {
        /* start -> configurate request and Api service */
        Call<ResponseBody> call;
        ApiService apiService;
        String endpoint = NavigationUtils.urlEncode(request.endpoint);

        // Both the raw and the percent-encoded form are tested, such as user/resetPassword and
        // user%2FresetPassword, so either form that urlEncode returns selects the alternate
        // service.
        if (endpoint.equals("user%2FresetPassword")
                || endpoint.equals("user/resetPassword")
                || endpoint.equals("global%2FcheckVersion")
                || endpoint.equals("global/checkVersion")
                || endpoint.contains("user%2FresetPassword")
                || endpoint.contains("user/resetPassword")
                || endpoint.contains("global%2FcheckVersion")
                || endpoint.contains("global/checkVersion"))
            apiService = RetrofitClient.getApiServiceAlt();
        else
            apiService = RetrofitClient.getApiService();
        /* end -> configurate request and Api service */

        /* start -> determine request type */
        if (request.files != null && request.files.size() != 0)
            call = apiService.uploadMultipartDual(endpoint, buildParams(request.params), buildFileParts(request.tag, request.files, request.body));
        else if (request.method.equals(HttpMethod.POST))
            call = apiService.uploadMultipart(endpoint, buildParams(request.params));
        else if (request.method.equals(HttpMethod.GET))
            call = apiService.fetch(endpoint, request.params);
        else if (request.method.equals(HttpMethod.DELETE))
            call = apiService.delete(endpoint, request.params);
        else if (request.method.equals(HttpMethod.PUT))
            call = apiService.update(endpoint, request.params);
        else
            call = null;
        /* end -> determine request type */

        return call;
    }

    /* start -> implementation for multipart api requests */
    private static List<MultipartBody.Part> buildParams(Map<String, Object> params) {
        // Each value becomes text through String.valueOf, so {id=5, note=null} gives id="5" and
        // note="null".
        List<MultipartBody.Part> parts = new ArrayList<>();

        // A null or empty map still sends one placeholder part, params=no_params.
        if (params != null && params.size() > 0) {
            // Keys and values are paired by index, which relies on the key set and values
            // iterating in the same order, as the standard maps do.
            List<String> keys = new ArrayList<>(params.keySet());
            List<Object> values = new ArrayList<>(params.values());
            for (int position = 0; position < keys.size(); position++)
                parts.add(MultipartBody.Part.createFormData(keys.get(position), String.valueOf(values.get(position))));
        } else
            parts.add(MultipartBody.Part.createFormData("params", "no_params"));

        return parts;
    }

    /**
     * One part per non-null file, all under the form name tag, with the file's own name as
     * filename; a list holding only nulls gives no parts.
     */
    private static List<MultipartBody.Part> buildFileParts(String tag, List<File> files, ProgressRequestBody body) {
        List<MultipartBody.Part> parts = new ArrayList<>();
        RequestBody mimeType;

        if (files != null)
            for (int position = 0; position < files.size(); position++) {
                if (files.get(position) != null) {
                    mimeType = RequestBody.create(MediaType.parse(FileUtils.getMimeType(files.get(position))), files.get(position));
                    // With a progress body, that one body becomes the content of every file part
                    // and the MIME-typed file body is not used.
                    parts.add((body != null)
                            ? MultipartBody.Part.createFormData(tag, files.get(position).getName(), body)
                            : MultipartBody.Part.createFormData(tag, files.get(position).getName(), mimeType));
                }
            }

        return parts;
    }

    protected enum HttpMethod {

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
