/*
 * Keeps one static Retrofit client and its EmbraceApi for the last base URL, rebuilding both when
 * a different URL is asked for. Every request of the built client passes through an interceptor
 * that copies the WebView cookies stored for that base URL into a Cookie header, and responses are
 * parsed with Gson.
 */
package com.soldetra.embrace.network;

import android.webkit.CookieManager;

import com.soldetra.embrace.environment.HttpClientFactory;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * REST Client factory
 */
public class ApiClientFactory {
    private static Retrofit retrofit;
    private static EmbraceApi api;

    /**
     * Get the embrace api
     * @param baseUrl the base url of the environment
     * @return the embrace api
     */
    public static EmbraceApi getApi(final String baseUrl) {
        // The cache key is the normalised base URL Retrofit reports, so the client is reused only
        // while it equals the argument.
        if(retrofit == null || !retrofit.baseUrl().toString().equals(baseUrl)) {
            api = null;

            // Body level logging interceptor; it is not attached to the client.
            final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

            // Connect and read timeouts are each 10000 ms, that is 10 seconds.
            OkHttpClient okHttpClient =
                    HttpClientFactory.newBuilder()
                            .connectTimeout(10000, TimeUnit.MILLISECONDS)
                            .readTimeout(10000, TimeUnit.MILLISECONDS)
                            .addInterceptor(new Interceptor() {
                                @Override
                                public Response intercept(Chain chain) throws IOException {
                                    Request request = chain.request();

                                    // Pass the WebView cookies of the base url along with every request
                                    String cookie = CookieManager.getInstance().getCookie(baseUrl);
                                    // With no cookie stored for the URL the request goes out
                                    // unchanged.
                                    if (cookie != null) {
                                        // header() replaces any Cookie header already set; method
                                        // and body are carried over unchanged.
                                        request = request.newBuilder().header("Cookie", cookie)
                                                .method(request.method(), request.body())
                                                .build();
                                    }

                                    return chain.proceed(request);
                                }
                            })
                            .build();

            retrofit =
                    new Retrofit.Builder()
                            .baseUrl(baseUrl)
                            .addConverterFactory(GsonConverterFactory.create())
                            .client(okHttpClient)
                            .build();

            // The api proxy is created once per client and returned on later calls with the same
            // URL.
            api = retrofit.create(EmbraceApi.class);
        }
        return api;
    }
}
