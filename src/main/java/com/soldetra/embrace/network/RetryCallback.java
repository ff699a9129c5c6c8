/*
 * Callback that re-sends a failed call up to three times, four attempts in all, by enqueuing a
 * clone with itself so one counter spans them.
 */
package com.soldetra.embrace.network;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * Retries apicalls
 * @param <T> the response body type
 */
public abstract class RetryCallback<T> implements Callback<T>{
    private final Call<T> call;
    private int retryCount = 0;

    public RetryCallback(Call<T> call) {
        this.call = call;
    }

    /**
     * A Retrofit call runs only once, hence the clone.
     */
    private void retry(){
        call.clone().enqueue(this);
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        // Retry 3 times
        if(retryCount++ < 3){
            retry();
        }
    }
}
