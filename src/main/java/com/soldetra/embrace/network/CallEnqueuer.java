/*
 * Forwards responses, HTTP errors included, straight to the caller; each failure first schedules a
 * retry via RetryCallback, then is forwarded.
 */
package com.soldetra.embrace.network;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Enqueues a {@link Call} with our custom {@link RetryCallback} behaviour.
 */
public class CallEnqueuer {

    public static <T> void enqueue(Call<T> call, Callback<T> callback) {
        call.enqueue(new RetryCallback<T>(call) {

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                // The caller's onFailure thus runs once per failed attempt, up to four times.
                super.onFailure(call, t);
                callback.onFailure(call, t);
            }

            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                callback.onResponse(call, response);
            }
        });
    }
}
