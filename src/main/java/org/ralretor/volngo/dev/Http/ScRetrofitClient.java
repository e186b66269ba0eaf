/*
 * Produces Retrofit instances whose OkHttp clients all derive from one shared OkHttpClient. Every
 * client carries the same interceptor chain: header and query decoration, a one-step follow of
 * 307/308 redirects, then logging. Two instances are cached in static fields and built on first
 * use; the other two variants are rebuilt on every call. Every instance uses RxJava 2 call
 * adapters and Gson conversion.
 */
package org.ralretor.volngo.dev.Http;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.ralretor.volngo.dev.Utils.ScConstants;
import org.ralretor.volngo.dev.Utils.ScStringUtils;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ScRetrofitClient {
    /**
     * Each builder derives from this client with newBuilder, so all clients share its connection
     * pool and dispatcher while adding their own timeouts and interceptors.
     */
    public static OkHttpClient okHttpClient = new OkHttpClient();
    private static Retrofit defaultRetrofit;
    private static Retrofit retrofit;

    public static Retrofit getDefaultClient() {
        // Built once; later changes to the default endpoint or version are not picked up, and
        // clearClient does not reset this field.
        if (defaultRetrofit == null) {
            defaultRetrofit = getRetrofitBuilder(null).baseUrl(ScConstants.getDefaultScEndPointApi() + ScConstants.getScEndPointVersion() + "/").build();
        }
        return defaultRetrofit;
    }

    public static Retrofit getClient() {
        // Reads the endpoint and version only when first built; call clearClient to make the next
        // call rebuild with the current values.
        if (retrofit == null) {
            retrofit = getRetrofitBuilder(null).baseUrl(ScConstants.getScEndPointApi() + ScConstants.getScEndPointVersion() + "/").build();
        }
        return retrofit;
    }

    public static Retrofit getClientUsingEndpointAndToken(String endPoint, String token) {
        // An empty endpoint falls back to the default one; the given token takes priority over the
        // stored user token.
        String returnEndPoint = ScStringUtils.isEmpty(endPoint) ? ScConstants.getDefaultScEndPointApi() : endPoint;

        return getRetrofitBuilder(token).baseUrl(returnEndPoint + ScConstants.getScEndPointVersion() + "/").build();
    }

    public static Retrofit getClientWithoutEndpointVersion() {
        // No version segment and no slash are appended, so Retrofit accepts this base URL only if
        // the configured endpoint already ends in "/".
        return getRetrofitBuilder(null).baseUrl(ScConstants.getScEndPointApi()).build();
    }

    /**
     * True only when host, port and scheme all match; switching from https to http, or from port
     * 443 to 8443 on the same host, returns false.
     */
    private static boolean sameConnection(Response response, HttpUrl followup) {
        HttpUrl url = response.request().url();
        return url.host().equals(followup.host()) && url.port() == followup.port() && url.scheme().equals(followup.scheme());
    }

    private static Retrofit.Builder getRetrofitBuilder(String token) {

        return new Retrofit.Builder().client(okHttpClient.newBuilder()
                .readTimeout(30, TimeUnit.SECONDS).connectTimeout(30, TimeUnit.SECONDS).addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request original = chain.request();
                        Request.Builder requestBuilder = original.newBuilder();

                        String customToken = token;
                        // When the token argument is empty, the stored user token is used instead;
                        // with neither, no Authorization header is added.
                        if (ScStringUtils.isEmpty(customToken)) {
                            customToken = ScConstants.getUserToken();
                        }
                        if (ScStringUtils.isNotEmpty(customToken)) {
                            requestBuilder = requestBuilder.addHeader("Authorization", "Bearer " + customToken);
                        }

                        if (ScStringUtils.equalsIgnoreCase(original.method(), "POST")) {
                            requestBuilder = requestBuilder.addHeader("Content-Type", "application/json");
                        }

                        if (ScConstants.getUserLanguage() != null) {
                            requestBuilder.url(original.url().newBuilder().addQueryParameter("lang", ScConstants.getUserLanguage()).build());
                        }

                        Request request = requestBuilder.build();
                        return chain.proceed(request);

                    }
                }).addInterceptor(new Interceptor() {
                    // Logging is added after this interceptor, so the first request and any
                    // follow-up are each logged separately.
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        Response response = chain.proceed(chain.request());

                        switch (response.code()) {
                            // Handles only 307 and 308, and only one hop: the follow-up response
                            // is returned whatever its own status.
                            case 307:
                            case 308:
                                HttpUrl followUp = response.request().url().resolve(response.header("Location"));

                                // Builds on chain.request(), which already carries the headers and
                                // lang parameter added above. The URL is replaced, though, so lang
                                // survives only if the Location target carries it.
                                Request.Builder requestBuilder = request.newBuilder();
                                requestBuilder.url(followUp);

                                // Do not leak the token to another host
                                if (!sameConnection(response, followUp)) requestBuilder.removeHeader("Authorization");
                                // The first response is closed before proceeding again so that its
                                // connection is released.
                                response.close();
                                response = chain.proceed(requestBuilder.build());
                                break;
                        }

                        return response;
                    }
                }).addInterceptor(new ScHttpLoggingInterceptor()).build()).addCallAdapterFactory(RxJava2CallAdapterFactory.create()).addConverterFactory(GsonConverterFactory.create());
    }

    /**
     * Drops only the cached endpoint client; the default client stays cached.
     */
    public static void clearClient() {
        retrofit = null;
    }
}
