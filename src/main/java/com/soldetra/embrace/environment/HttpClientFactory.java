package com.soldetra.embrace.environment;

import okhttp3.x;

public class HttpClientFactory {

    /**
     * Returns a new instance on every call; nothing is cached or shared between callers.
     */
    public static x.a_2 newBuilder() {
        return new x.a_2();
    }
}
