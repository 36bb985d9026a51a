/*
 * Builds Retrofit ApiService instances whose OkHttp client adds the stored auth token to each
 * request as a query parameter. When a request needs authentication, the client logs in again with
 * the saved credentials and retries with the new token. Each getApiService call builds a fresh
 * client and overwrites the shared retrofit field. Responses are parsed with a Gson that registers
 * a Post deserializer and the shared date pattern. When AppSettings reports a logout, both the
 * token parameter and the re-login are switched off.
 */
package ir.lanveto.kowsarnet.service.retro;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import ir.lanveto.kowsarnet.app.AppSettings;
import ir.lanveto.kowsarnet.app.KowsarnetApplication;
import ir.lanveto.kowsarnet.service.authenticator.AuthTokenManager;
import ir.lanveto.kowsarnet.service.domain.PostTypeDeserializer;
import ir.lanveto.kowsarnet.service.domain.Post;
import ir.lanveto.kowsarnet.service.domain.StringValue;

import app.api.ApiUrls;
import app.api.KowsarnetServiceApi;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Authenticator;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {

    /**
     * This is the name of the query parameter that carries the token, and replaceAuthToken matches
     * on it to swap the value.
     */
    private static String authTokenKey = "auth_token";

    public static String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssz";

    static {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setDateFormat(DATE_FORMAT);
        gsonBuilder.create();
    }

    private static Retrofit retrofit;

    /**
     * 60 * 1000 ms gives one minute each for connect, read and write.
     */
    private static int connectTimeout = 60 * 1000;
    private static int readTimeout = 60 * 1000;
    private static int writeTimeout = 60 * 1000;

    private static ApiService createService(Context context, final String apiUrl) {
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.connectTimeout(connectTimeout, TimeUnit.MILLISECONDS);
        httpClient.readTimeout(readTimeout, TimeUnit.MILLISECONDS);
        httpClient.writeTimeout(writeTimeout, TimeUnit.MILLISECONDS);

        httpClient.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Request original = chain.request();

                // Customize the request
                Request.Builder requestBuilder = original.newBuilder();

                HttpUrl headers = null;

                // While logged in, "v1/x?a=1" becomes "v1/x?a=1&auth_token=" followed by the
                // stored token; when logged out, the URL is copied unchanged.
                if (!AppSettings.getInstance().isLogOutKowsarnet()) {
                    HttpUrl.Builder headersBuilder = original.url().newBuilder();
                    headersBuilder.addQueryParameter(authTokenKey, AppSettings.getInstance().getKeyToken());
                    headers = headersBuilder.build();

                }

                else {
                    headers = original.url().newBuilder().build();
                }

                // The original method and body are kept, so the rebuilt request differs only in
                // its URL.
                requestBuilder.method(original.method(), original.body());
                requestBuilder.url(headers);
                Request request = requestBuilder.build();

                Response response = chain.proceed(request);

                // Customize or return the response
                return response;
            }
        });

        // Add authenticator
        httpClient.authenticator(new Authenticator() {
            @Override
            public Request authenticate(Route route, Response response) {
                if (!AppSettings.getInstance().isLogOutKowsarnet()) {
                    StringValue res = null;
                    try {
                        res = KowsarnetServiceApi
                                .getInstance()
                                .requestToken(AppSettings
                                        .getInstance()
                                        .getUsername(), AppSettings.getInstance().getPassword(), false);
                        if (res != null && res.isSuccess()) {
                            AppSettings.getInstance().setKeyToken(res.getStringValue());
                            AuthTokenManager.getInstance().setAuthToken(null, res.getStringValue());

                            Request.Builder requestBuilder = response.request().newBuilder();
                            // The retry reuses the failed request's URL, which already holds the
                            // old token, so the query value is replaced rather than a second
                            // parameter appended.
                            requestBuilder.url(response.request().url().newBuilder()
                                    .query(replaceAuthToken(response, res.getStringValue())).build());
                            requestBuilder.tag(null);

                            return requestBuilder.build();
                        }


                    } catch (Exception ignored) {

                    }
                }
                return null;
            }
        });


        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl(apiUrl);
        builder.addConverterFactory(GsonConverterFactory.create(createGson()));
        builder.client(httpClient.build());

        // The static field is overwritten on every call, and each caller gets its own ApiService
        // backed by its own client.
        retrofit = builder.build();
        return retrofit.create(ApiService.class);
    }

    /**
     * Registers PostTypeDeserializer for Post and the DATE_FORMAT pattern for dates; Retrofit's
     * converter uses this Gson for every response body.
     */
    public static Gson createGson() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(Post.class, new PostTypeDeserializer());
        gsonBuilder.setDateFormat(DATE_FORMAT);

        return gsonBuilder.create();
    }

    public static ApiService getApiService() {
        return createService(KowsarnetApplication.getAppContext(), ApiUrls.getApiUrl());
    }

    /**
     * Same client setup as getApiService; only the base URL differs, taken from the account API
     * URL.
     */
    public static ApiService getApiServiceAlt() {
        return createService(KowsarnetApplication.getAppContext(), ApiUrls.getAccountApiUrl());
    }

    /**
     * Rebuilds the query pair by pair and changes only the auth_token value. With "new",
     * "a=1&auth_token=old" becomes "a=1&auth_token=new". Pair order is kept, and "&" is placed
     * only between pairs.
     */
    private static String replaceAuthToken(Response response, String newToken) {
        String res = "";
        String query = response.request().url().query().toString();
        String[] qPairs = query.split("&");

        for (String qPair : qPairs) {
            String p = qPair.split("=")[0];
            String v = qPair.split("=")[1];

            if (!p.equals(RetrofitClient.authTokenKey))
                res += (res.equals("") ? "" : "&") + p + "=" + v;
            else
                res += (res.equals("") ? "" : "&") + p + "=" + newToken;
        }
        return res;
    }

}
