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

import m.a0;
import m.c0;
import m.e0;
import m.t;
import m.u;
import m.x;

import p.s;

public class RetrofitClient {

    private static String authTokenKey = "auth_token";

    /**
     * The trailing z parses and prints a general time-zone name.
     */
    public static String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssz";

    static {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setDateFormat(DATE_FORMAT);
        gsonBuilder.create();
    }

    private static s retrofit;

    private static int connectTimeout = 60 * 1000;
    private static int readTimeout = 60 * 1000;
    private static int writeTimeout = 60 * 1000;

    /**
     * Each call builds a new client and Retrofit instance and overwrites the static retrofit
     * field.
     */
    private static ApiService createService(Context context, final String apiUrl) {
        x.b httpClient = new x.b();
        httpClient.d(connectTimeout, TimeUnit.MILLISECONDS);
        httpClient.g(readTimeout, TimeUnit.MILLISECONDS);
        httpClient.f(writeTimeout, TimeUnit.MILLISECONDS);

        httpClient.a(new u() {
            @Override
            public c0 intercept(u.a chain) throws IOException {
                a0 original = chain.a();

                // Customize the request
                a0.a requestBuilder = original.g();

                t headers = null;

                // The stored token is attached under auth_token only while the user is not logged
                // out.
                if (!AppSettings.getInstance().isLogOutKowsarnet()) {
                    t.a headersBuilder = original.h().p();
                    headersBuilder.b(authTokenKey, AppSettings.getInstance().getKeyToken());
                    headers = headersBuilder.c();

                }

                else {
                    headers = original.h().p().c();
                }

                requestBuilder.g(original.f(), original.a());
                requestBuilder.n(headers);
                a0 request = requestBuilder.b();

                c0 response = chain.e(request);

                // Customize or return the response
                return response;
            }
        });

        // Add authenticator
        httpClient.b(new m.b() {
            @Override
            public a0 a(e0 route, c0 response) {
                // When logged out, this returns null and the failed response is not retried.
                if (!AppSettings.getInstance().isLogOutKowsarnet()) {
                    StringValue res = null;
                    try {
                        // Logs in again synchronously with the stored credentials on the thread
                        // that got the failed response.
                        res = KowsarnetServiceApi
                                .getInstance()
                                .login(AppSettings
                                        .getInstance()
                                        .getUsername(), AppSettings.getInstance().getPassword(), false);
                        if (res != null && res.isSuccess()) {
                            AppSettings.getInstance().setKeyToken(res.getStringValue());
                            // The new token is stored in both AppSettings and AuthTokenManager so
                            // later requests and account lookups agree.
                            AuthTokenManager.getInstance().setAuthToken(null, res.getStringValue());

                            a0.a requestBuilder = response.h0().g();
                            // The retry keeps the failed request's query, with only the auth_token
                            // value swapped for the new token.
                            requestBuilder.m(replaceAuthToken(response, res.getStringValue()));
                            requestBuilder.l(null);

                            return requestBuilder.b();
                        }


                    } catch (Exception ignored) {

                    }
                }
                // Reached on a failed login or any exception, including one thrown while rewriting
                // the query.
                return null;
            }
        });


        s.b builder = new s.b();
        builder.b(apiUrl);
        builder.a(p.v.a.a.f(createGson()));
        builder.f(httpClient.c());

        retrofit = builder.d();
        return retrofit.b(ApiService.class);
    }

    public static Gson createGson() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        // Post needs its own deserializer; dates use the same pattern as the rest of the client.
        gsonBuilder.c(Post.class, new PostTypeDeserializer());
        gsonBuilder.setDateFormat(DATE_FORMAT);

        return gsonBuilder.create();
    }

    public static ApiService getApiService() {
        return createService(KowsarnetApplication.getAppContext(), ApiUrls.getApiUrl());
    }

    public static ApiService getApiServiceAlt() {
        // Same setup as getApiService, but with the account API base URL.
        return createService(KowsarnetApplication.getAppContext(), ApiUrls.getAccountApiUrl());
    }

    private static String replaceAuthToken(c0 response, String newToken) {
        String res = "";
        String query = response.h0().h().E().toString();
        // Example: "a=1&auth_token=old" with "xyz" gives "a=1&auth_token=xyz". A pair without "="
        // throws, and text after a second "=" is dropped.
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
