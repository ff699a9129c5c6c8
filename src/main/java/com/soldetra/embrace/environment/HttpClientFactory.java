/*
 * Returns a new, unconfigured OkHttp client builder on each call.
 */
package com.soldetra.embrace.environment;

import okhttp3.OkHttpClient;

public class HttpClientFactory {

    public static OkHttpClient.Builder newBuilder() {
        return new OkHttpClient.Builder();
    }
}
