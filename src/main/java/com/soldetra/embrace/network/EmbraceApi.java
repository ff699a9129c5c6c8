/*
 * Retrofit interface for the environment's REST endpoints; each method returns an unexecuted Call
 * built against the base URL from ApiClientFactory.
 */
package com.soldetra.embrace.network;

import com.soldetra.embrace.environment.requests.GetNotificationCountResponse;
import com.soldetra.embrace.environment.requests.GetPostAuthenticateInfoResponse;
import com.soldetra.embrace.environment.requests.GetPreStartupInfoResponse;
import com.soldetra.embrace.environment.requests.GetUserInfoResponse;
import com.soldetra.embrace.environment.requests.UnregisterDeviceResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Retrofit definition of the embrace REST api.
 */
public interface EmbraceApi {

    /**
     * Leading slashes make Retrofit resolve these paths from the host root, ignoring any path in
     * the base URL.
     */
    @GET("/nativeapp/v1/Startup/~/GetPreStartupInfo")
    Call<GetPreStartupInfoResponse> getPreStartupInfo(@Query("version") String version);

    /**
     * Call<Void> discards the response body; the token travels in the RequestVerificationToken
     * header.
     */
    @POST("/nativeapp/v1/Notification/~/Register")
    Call<Void> registerNotification(@Header ("RequestVerificationToken") String accessToken, @Query("platform") String platform, @Query("handle") String handle, @Query("hub") String hub);

    @GET("/nativeapp/v1/User/~/GetUserInfo")
    Call<GetUserInfoResponse> getUserInfo();

    @GET("/nativeapp/v1/Startup/~/GetPostAuthenticateInfo")
    Call<GetPostAuthenticateInfoResponse> getPostAuthenticateInfo(@Header ("RequestVerificationToken") String accessToken);

    /**
     * Sends the same header and query parameters as registerNotification, but as a GET.
     */
    @GET("/nativeapp/v1/Notification/~/Unregister")
    Call<UnregisterDeviceResponse> unregisterNotification(@Header ("RequestVerificationToken") String accessToken, @Query("platform") String platform, @Query("handle") String handle, @Query("hub") String hub);

    /**
     * The timestamp query is fixed at 0 in the path, so no argument changes it.
     */
    @GET("/api/v1/Sidebar/~/GetUpdates?timestamp=0")
    Call<GetNotificationCountResponse> getSidebarUpdates();
}
