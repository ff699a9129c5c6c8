/*
 * Turns EventBus events from the app into Firebase Analytics events and screen views. Each
 * @Subscribe method builds a parameter Bundle and logs it through a new AnalyticsTracker, and most
 * first set the "environment" user property to the saved environment host. Two fields carry state
 * across events: the last tab reported, so that selecting the same tab again is not logged, and a
 * flag that separates a requested logout from one that arrives without a request.
 */
package com.soldetra.embrace.analytics;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.soldetra.embrace.AppMarker;
import com.soldetra.embrace.analytics.events.AppStartEvent;
import com.soldetra.embrace.environment.state.EnvironmentErrorEvent;
import com.soldetra.embrace.environment.state.IncompatibleEvent;
import com.soldetra.embrace.navigationbar.event.ItemSection;
import com.soldetra.embrace.preferences.AppPreferences;
import com.soldetra.embrace.webview.message.EmptyMessage;
import com.soldetra.embrace.webview.message.LogoutMessage;
import com.soldetra.embrace.webview.message.NavigateUriMessage;

import org.greenrobot.eventbus.Subscribe;

public class AnalyticsEventHandler {

    private Context context;
    private AppPreferences settings;
    private String currentTab;
    /**
     * Set by a logout request and cleared by the next EmptyMessage, so the EmptyMessage that
     * follows a requested logout does not log a second "log_out".
     */
    private boolean logoutRequested = false;

    public AnalyticsEventHandler(Context context) {
        this.context = context;
        this.settings = new AppPreferences(this.context);
    }

    /**
     * The host is read from preferences on each call, so every event carries the environment that
     * is current at that moment.
     */
    private AnalyticsTracker environmentTracker() {
        return new AnalyticsTracker(this.context).setProperty("environment", settings.getEnvironmentHost());
    }

    /**
     * Blanks the environment property for events about an environment that failed to validate or
     * is not supported.
     */
    private AnalyticsTracker emptyEnvironmentTracker() {
        return new AnalyticsTracker(this.context).setProperty("environment", "");
    }

    private Bundle newBundle() {
        return new Bundle();
    }

    @Subscribe
    public void onMessage(AppMarker event) {

    }

    @Subscribe
    public void onAppStart(AppStartEvent event) {
        Bundle params = newBundle();
        params.putString("start_trigger", event.isNotification ? "push" : "normal");
        environmentTracker().trackEvent("app_start", params);
    }

    @Subscribe
    public void onEnvironmentStateErrorMessage(EnvironmentErrorEvent environmentStateEvent) {
        // Only fatal environment errors are recorded.
        if (environmentStateEvent.isFatal()) {
            Bundle params = newBundle();
            params.putString("url", settings.getEnvironmentUrl().toLowerCase());
            emptyEnvironmentTracker().trackEvent("environment_invalid", params);
        }
    }

    @Subscribe
    public void onEnvironmentStateIncompatible(IncompatibleEvent incompatibleEvent) {
        // The URL is lowercased before it is parsed, so the logged host name is lowercase. getHost
        // returns null for a URL with no host.
        Uri url = Uri.parse(settings.getEnvironmentUrl().toLowerCase());
        Bundle params = newBundle();
        params.putString("host_name", url.getHost());
        emptyEnvironmentTracker().trackEvent("environment_no_support", params);
    }

    @Subscribe
    public void onLoggedIn(NavigateUriMessage message) {
        Bundle params = newBundle();
        environmentTracker().trackEvent("log_in", params);
    }

    @Subscribe
    public void onLoggedOut(EmptyMessage message) {
        // Example: a LogoutMessage logs cause "user" and sets the flag, and the EmptyMessage that
        // follows logs nothing and clears it. An EmptyMessage with no request before it logs cause
        // "timeout".
        if (!logoutRequested) {
            Bundle params = newBundle();
            params.putString("cause", "timeout");
            environmentTracker().trackEvent("log_out", params);
        }
        logoutRequested = false;
    }

    @Subscribe
    public void onLogoutRequest(LogoutMessage logoutMessage) {
        logoutRequested = true;
        Bundle params = newBundle();
        params.putString("cause", "user");
        environmentTracker().trackEvent("log_out", params);
    }

    @Subscribe
    public void onSectionChanged(ItemSection itemSection) {
        String name = null;
        switch (itemSection.item.url) {
            case "/Mobile/Timeline":
                name = "timeline";
                break;
            case "/Mobile/Projects":
                name = "teams";
                break;
            case "/Mobile/Profiles":
                name = "colleagues";
                break;
            case "/Mobile/Notifications":
                name = "notifications";
                break;
            case "/Mobile/FooterMenu/More":
                name = "menu";
                break;
        }

        // Unknown sections return before currentTab is assigned, so the last known tab stays
        // current.
        if (name == null) return;

        if (!name.equals(currentTab)) {

            AnalyticsTracker tracker = environmentTracker();
            // The Context passed to the constructor must be an Activity, or this cast throws
            // ClassCastException.
            tracker.trackScreen((Activity) this.context, name);

            Bundle params = newBundle();
            params.putString("tab_name", name.toLowerCase());
            tracker.trackEvent("open_tab", params);
        }

        currentTab = name;
    }
}
