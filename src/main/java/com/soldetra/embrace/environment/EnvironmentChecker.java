/*
 * Checks the configured environment server through Retrofit requests, posts each outcome as an
 * EventBus event, and records it in the single state field that getState returns. checkEnvironment
 * validates the URL and asks for pre-startup info. fetchUserInfo and fetchPostAuthenticateInfo
 * each move the state to their own result, while the other requests handle device registration and
 * counts. The public methods never call one another, so the caller decides their order, and each
 * request builds its API from the environment URL stored at that moment.
 */
package com.soldetra.embrace.environment;

import android.webkit.CookieManager;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;

import com.soldetra.embrace.branding.Branding;
import com.soldetra.embrace.environment.requests.GetNotificationCountResponse;
import com.soldetra.embrace.environment.requests.GetPostAuthenticateInfoResponse;
import com.soldetra.embrace.environment.requests.GetPreStartupInfoResponse;
import com.soldetra.embrace.environment.requests.GetUserInfoResponse;
import com.soldetra.embrace.environment.requests.UnregisterDeviceResponse;
import com.soldetra.embrace.environment.state.AuthenticatedEvent;
import com.soldetra.embrace.environment.state.AwaitingAuthenticationEvent;
import com.soldetra.embrace.environment.state.CompatibleEvent;
import com.soldetra.embrace.environment.state.ConnectivityEvent;
import com.soldetra.embrace.environment.state.EnvironmentErrorEvent;
import com.soldetra.embrace.environment.state.IncompatibleEvent;
import com.soldetra.embrace.environment.state.LanguageChangedEvent;
import com.soldetra.embrace.environment.state.NotSetEvent;
import com.soldetra.embrace.environment.state.ReadyEvent;
import com.soldetra.embrace.environment.state.UnauthenticatedEvent;
import com.soldetra.embrace.environment.state.UnknownEvent;
import com.soldetra.embrace.environment.state.UnregisterEvent;
import com.soldetra.embrace.model.DeviceInfo;
import com.soldetra.embrace.network.ApiClientFactory;
import com.soldetra.embrace.network.CallEnqueuer;
import com.soldetra.embrace.network.EmbraceApi;
import com.soldetra.embrace.notifications.event.NotificationCountEvent;
import com.soldetra.embrace.preferences.AppPreferences;
import com.soldetra.embrace.webview.message.EmptyMessage;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EnvironmentChecker {
    /**
     * Used for device registration, whose outcome is ignored either way.
     */
    private Callback<Void> voidCallback = new Callback<Void>() {
        @Override
        public void onResponse(Call<Void> call, Response<Void> response) {
        }

        @Override
        public void onFailure(Call<Void> call, Throwable t) {
        }
    };
    /**
     * On success, the login URL prefixes, language and theme colors are all saved before
     * ReadyEvent is posted.
     */
    private Callback<GetPostAuthenticateInfoResponse> postAuthCallback = new Callback<GetPostAuthenticateInfoResponse>() {
        @Override
        public void onResponse(Call<GetPostAuthenticateInfoResponse> call, Response<GetPostAuthenticateInfoResponse> response) {
            if (response.isSuccessful()) {
                List<String> environmentUris = response.body().getLoginUrlStartsWith();
                Set<String> envAuth = new HashSet<String>(environmentUris);
                settings.setEnvironmentAuthUris(envAuth);

                String language = response.body().getLanguage();
                settings.setLanguage(language);
                // Posted as sticky, so a subscriber that registers later still receives the last
                // language.
                EventBus.getDefault().postSticky(new LanguageChangedEvent(language));

                GetPostAuthenticateInfoResponse.BrandingDefinition brandingDefinition = response.body().getBranding();
                // A response without branding falls back to Branding.DEFAULT.
                Branding brand = brandingDefinition != null ? new Branding(brandingDefinition.getPrimaryColor(), brandingDefinition.getSecondaryColor(), brandingDefinition.getTertiaryColor()) : Branding.DEFAULT;
                settings.setThemeColors(brand);

                state = EnvironmentState.READY;
                EventBus.getDefault().post(new ReadyEvent());
            } else if (response.code() == 401) {
                settings.setEnvironmentAuthUris(null);
                state = EnvironmentState.UNAUTHENTICATED;
                EventBus.getDefault().post(new UnauthenticatedEvent());
            } else {
                settings.setEnvironmentAuthUris(null);
                state = EnvironmentState.UNKNOWN;
                EventBus.getDefault().post(new UnknownEvent());
            }
        }

        @Override
        public void onFailure(Call<GetPostAuthenticateInfoResponse> call, Throwable t) {
            // Only I/O failures are reported, as lost connectivity. Any other throwable leaves the
            // state and saved prefixes unchanged and posts nothing.
            if (t instanceof IOException) {
                settings.setEnvironmentAuthUris(null);
                state = EnvironmentState.NO_INTERNET_CONNECTIVITY;
                EventBus.getDefault().post(new ConnectivityEvent(false));
            }
        }
    };
    private Callback<GetUserInfoResponse> userInfoCallback = new Callback<GetUserInfoResponse>() {
        @Override
        public void onResponse(Call<GetUserInfoResponse> call, Response<GetUserInfoResponse> response) {
            // Any non-success status, including a server error, counts as UNAUTHENTICATED. A
            // transport failure changes nothing.
            if (response.isSuccessful()) {
                state = EnvironmentState.AUTHENTICATED;
                EventBus.getDefault().post(new AuthenticatedEvent());
            } else {
                state = EnvironmentState.UNAUTHENTICATED;
                EventBus.getDefault().post(new UnauthenticatedEvent());
            }
        }

        @Override
        public void onFailure(Call<GetUserInfoResponse> call, Throwable t) {
        }
    };
    private Callback<UnregisterDeviceResponse> unregisterCallback = new Callback<UnregisterDeviceResponse>() {
        @Override
        public void onResponse(Call<UnregisterDeviceResponse> call, Response<UnregisterDeviceResponse> response) {
            // Whether the unregister call succeeds or fails, all WebView cookies are cleared. An
            // EmptyMessage is posted once the removal callback fires, and AnalyticsEventHandler
            // records that message as a logout.
            CookieManager.getInstance().removeAllCookies(new ValueCallback<Boolean>() {
                public void onCookiesRemoved(Boolean aBoolean) {
                    EventBus.getDefault().post(new EmptyMessage());
                }

                @Override
                public void onReceiveValue(Boolean aBoolean) {
                    onCookiesRemoved(aBoolean);
                }
            });
        }

        @Override
        public void onFailure(Call<UnregisterDeviceResponse> call, Throwable t) {
            CookieManager.getInstance().removeAllCookies(new ValueCallback<Boolean>() {
                public void onCookiesRemoved(Boolean aBoolean) {
                    EventBus.getDefault().post(new EmptyMessage());
                }

                @Override
                public void onReceiveValue(Boolean aBoolean) {
                    onCookiesRemoved(aBoolean);
                }
            });
        }
    };
    private Callback<GetNotificationCountResponse> notificationCountCallback = new Callback<GetNotificationCountResponse>() {
        @Override
        public void onResponse(Call<GetNotificationCountResponse> call, Response<GetNotificationCountResponse> response) {
            // Counts are posted only for a successful response. Errors and failures are ignored.
            if (response.isSuccessful()) {
                EventBus.getDefault().post(new NotificationCountEvent(response.body().getUnreadNotificationsCount(), response.body().getInvitationsCount(), 0, response.body().getDirectMessagesCount(), response.body().getTasksCount()));
            }
        }

        @Override
        public void onFailure(Call<GetNotificationCountResponse> call, Throwable t) {
        }
    };
    /**
     * Written by the callbacks as well as the public methods. It stays UNKNOWN until a request
     * changes it.
     */
    private EnvironmentState state = EnvironmentState.UNKNOWN;
    private AppPreferences settings;

    public EnvironmentChecker(AppPreferences settings) {
        this.settings = settings;
    }

    /**
     * A new callback is built for each check, so that call's shouldShowError value is carried into
     * its error events.
     */
    private Callback<GetPreStartupInfoResponse> preStartupCallback(boolean shouldShowError) {
        return new Callback<GetPreStartupInfoResponse>() {
            @Override
            public void onResponse(Call<GetPreStartupInfoResponse> call, Response<GetPreStartupInfoResponse> response) {
                // A missing body, or a body that does not allow the app, both give INCOMPATIBLE.
                // The reason is null when there is no body.
                if (response.body() != null && response.body().getIsAppAllowed()) {
                    state = EnvironmentState.COMPATIBLE;
                    EventBus.getDefault().post(new CompatibleEvent());

                    List<String> environmentUris = response.body().getLoginUrlStartsWith();

                    // Copying the list into a set drops duplicate prefixes, and the saved set
                    // replaces any earlier one.
                    Set<String> envAuth = new HashSet<String>(environmentUris);
                    settings.setEnvironmentAuthUris(envAuth);
                } else {
                    state = EnvironmentState.INCOMPATIBLE;

                    String message = null;
                    if (response.body() != null) {
                        message = response.body().getNotAllowedReason();
                    }
                    EventBus.getDefault().post(new IncompatibleEvent(message));
                }
            }

            @Override
            public void onFailure(Call<GetPreStartupInfoResponse> call, Throwable t) {
                if (t instanceof IOException) {
                    // An unresolvable host is reported as an environment error, other I/O failures as lost connectivity
                    if (t instanceof UnknownHostException) {
                        state = EnvironmentState.ERROR;
                        EventBus.getDefault().post(new EnvironmentErrorEvent(shouldShowError));
                        return;
                    }
                    state = EnvironmentState.NO_INTERNET_CONNECTIVITY;
                    EventBus.getDefault().post(new ConnectivityEvent(false, false, true));
                } else {
                    // Failures that are not I/O errors are reported as an environment error.
                    state = EnvironmentState.ERROR;
                    EventBus.getDefault().post(new EnvironmentErrorEvent(shouldShowError));
                }
            }
        };
    }

    private EmbraceApi api() {
        // The URL is read on every call, so a change in preferences applies to the next request.
        return ApiClientFactory.getApi(settings.getEnvironmentUrl());
    }

    private boolean hasHttpUrl() {
        String url = settings.getEnvironmentUrl();
        return URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url);
    }

    public EnvironmentState getState() {
        return state;
    }

    public void registerGcm(final String registrationToken) {
        Call<Void> call = api().registerNotification(this.settings.getAntiForgeryToken(), "gcm", registrationToken, "test");
        call.enqueue(voidCallback);
    }

    public void checkEnvironment(boolean shouldShowError) {
        // NOT_SET is reported without any network request.
        if (!hasHttpUrl()) {
            state = EnvironmentState.NOT_SET;
            EventBus.getDefault().post(new NotSetEvent());
            return;
        }

        // While the pre-startup request is in flight, the state reads AWAITING_AUTHENTICATION, not
        // AWAITING_COMPATIBILITY.
        state = EnvironmentState.AWAITING_AUTHENTICATION;
        EventBus.getDefault().post(new AwaitingAuthenticationEvent());

        // The app's version name and code are sent to the server as the device description.
        DeviceInfo deviceInfo = new DeviceInfo(settings.getVersionName(), settings.getVersionCode());
        Call<GetPreStartupInfoResponse> call = api().getPreStartupInfo(deviceInfo.toString());
        call.enqueue(preStartupCallback(shouldShowError));
    }

    public void fetchUserInfo() {
        Call<GetUserInfoResponse> call = api().getUserInfo();
        CallEnqueuer.enqueue(call, userInfoCallback);
    }

    public void unregisterGcm(final String registrationToken) {
        Call<UnregisterDeviceResponse> call = api().unregisterNotification(this.settings.getAntiForgeryToken(), "gcm", registrationToken, "test");
        call.enqueue(unregisterCallback);
        // The state moves to UNREGISTER as soon as the call is queued, before any response
        // arrives.
        state = EnvironmentState.UNREGISTER;
        EventBus.getDefault().post(new UnregisterEvent());
    }

    public void fetchPostAuthenticateInfo() {
        Call<GetPostAuthenticateInfoResponse> call = api().getPostAuthenticateInfo(this.settings.getAntiForgeryToken());
        call.enqueue(postAuthCallback);
    }

    /**
     * Prefix match against the saved login URLs: a value that starts with any saved entry returns
     * true. An empty set always returns false.
     */
    public boolean isAllowedUrl(String value) {
        Set<String> uris = settings.getEnvironmentAuthUris();
        for (String uri : uris) {
            if (value.startsWith(uri)) {
                return true;
            }
        }
        return false;
    }

    public void fetchNotificationCount() {
        Call<GetNotificationCountResponse> call = api().getSidebarUpdates();
        call.enqueue(notificationCountCallback);
    }
}
