/*
 * Hosts the login web page for the stored environment URL and turns bus events into navigation.
 * Page-load events toggle the progress bar. Connectivity events show or hide an offline overlay
 * and reload the page once the overlay clears. A NavigateUriMessage is treated as a finished login
 * that restarts push registration and asks the checker for post-login info, and a ReadyEvent then
 * opens the dashboard. The static lastStopTime links onStop to onResume so that a page left in the
 * background for a long time is reloaded.
 */
package com.soldetra.embrace.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.soldetra.embrace.R;
import com.soldetra.embrace.environment.state.ConnectivityEvent;
import com.soldetra.embrace.environment.state.ReadyEvent;
import com.soldetra.embrace.environment.state.UnauthenticatedEvent;
import com.soldetra.embrace.notifications.NotificationHandler;
import com.soldetra.embrace.notifications.RegistrationIntentService;
import com.soldetra.embrace.util.ConnectivityChecker;
import com.soldetra.embrace.util.NativeAppCookies;
import com.soldetra.embrace.webview.NavigationWebViewClient;
import com.soldetra.embrace.webview.message.ExternalUriMessage;
import com.soldetra.embrace.webview.message.NavigateUriMessage;
import com.soldetra.embrace.webview.message.PageLoadFinishedEvent;
import com.soldetra.embrace.webview.message.PageLoadStartEvent;
import com.soldetra.embrace.webview.message.SslErrorMessage;
import com.google.android.gms.common.GoogleApiAvailability;
import com.microsoft.windowsazure.notifications.NotificationsManager;

import java.util.Date;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Registered for Google Cloud Messaging to receive push notifications
 * Contains WebView to show a login page
 */
public class MainActivity extends BaseActivity {

    /**
     * Static, so it outlives the activity instance; onCreate clears it so a new instance does not
     * act on an earlier instance's stop time.
     */
    private static Date lastStopTime; // Last time the onStop method was called

    private WebView webView;
    /**
     * Guards the dashboard redirect so that repeated ReadyEvents start DashboardActivity only
     * once.
     */
    private boolean redirecting;
    private ProgressBar progressBar;

    /**
     * Updates overlay state indicating an internet connection is not available
     * @param connected Whether the device is connected to the internet
     */
    private void updateConnectivityOverlay(boolean connected) {
        FrameLayout overlay = findViewById(R.id.no_internet_overlay);

        // The page reloads only on a change from offline to online; when the overlay is already
        // hidden, a connected event leaves it hidden without reloading.
        if (connected) {
            // If overlay currently shown, reload the page
            if (overlay.getVisibility() == View.VISIBLE) {
                loadLoginPage();
            }

            overlay.setVisibility(View.GONE);
        } else {
            overlay.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loads the login page into WebView
     */
    private void loadLoginPage() {   
        // Blanking the current content and stopping any load first keeps an old page or
        // half-finished request from showing while the new URL loads; the progress bar stays up
        // until the PageLoadFinishedEvent handler hides it.
        webView.loadData("", "", "UTF-8");
        webView.stopLoading();
        progressBar.setVisibility(View.VISIBLE);
        webView.loadUrl(settings.getEnvironmentUrl());
    }

    /**
     * Configures the WebView
     */
    private void setupWebView() {
        if (webView != null) {
            webView.setFocusable(true);
            webView.setFocusableInTouchMode(true);
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setMediaPlaybackRequiresUserGesture(false);
            webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

            NavigationWebViewClient client = new NavigationWebViewClient(this.settings);
            webView.setWebViewClient(client);

            // Runs before the first loadLoginPage in onCreate, so the cookie is set before the
            // initial request.
            NativeAppCookies.setNativeAppCookie(settings);
        }
    }
    
    /**
     * Returns false whenever Play Services is unusable. A problem the user can fix shows the
     * library's resolution dialog; otherwise a toast is shown and the activity closes.
     */
    private boolean checkPlayServices() {
        int errorCode;
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        errorCode = availability.isGooglePlayServicesAvailable(this);
        if (errorCode != com.google.android.gms.common.ConnectionResult.SUCCESS) {
            if (availability.isUserResolvableError(errorCode)) {
                availability.getErrorDialog(this, errorCode, 9000).show();
            } else {
                final String msg = "This device is not supported by Google Play Services.";
                showToast(msg);
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Overlays a Toast notification
     * @param msg Message string to be shown
     */
    public void showToast(final String msg) {
        // Posting to the UI thread lets callers on background threads use this method.
        runOnUiThread(new Runnable() {
            @Override public void run() {
                Toast.makeText(MainActivity.this, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Starts the push notification registration if Google Play Services is available
     */
    public void registerForPush() {
        if (checkPlayServices()) {
            Intent intent = new Intent(this, RegistrationIntentService.class);
            startService(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent returnIntent) {
        super.onActivityResult(requestCode, resultCode, returnIntent);

        // Request code 1 comes from showSettings. Whatever the result code, the app restarts at
        // the splash screen, which checks the possibly changed environment URL again.
        switch (requestCode) {
            case (1):
                Intent intent = new Intent(this, SplashActivity.class);
                startActivity(intent);
                finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        lastStopTime = null;

        setContentView(R.layout.activity_main);
        redirecting = false;
        webView = findViewById(R.id.login_webview);
        progressBar = findViewById(R.id.login_progress_bar);
        NotificationsManager.handleNotifications(this, "YOUR_GCM_SENDER_ID", NotificationHandler.class);
        // Must precede loadLoginPage so the first load uses the configured client, JavaScript
        // setting and cookie.
        setupWebView();
        loadLoginPage();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEnvironmentStateConnectivityChanged(ConnectivityEvent message) {
        updateConnectivityOverlay(message.isConnected());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEnvironmentStateReady(ReadyEvent event) {
        if (!redirecting) {
            redirecting = true;
            Intent newIntent = new Intent(this, DashboardActivity.class);
            startActivity(newIntent);
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEnvironmentStateUnauthenticatedMessage(UnauthenticatedEvent message) {
        loadLoginPage();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onExternalUri(ExternalUriMessage message) {
        Intent intent = new Intent(Intent.ACTION_VIEW, message.uri);
        // Without this check startActivity would throw ActivityNotFoundException when no app
        // handles the URI; instead a snackbar asks for the authenticator.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        } else {
            Snackbar.make(findViewById(android.R.id.content), R.string.authenticator_needed, Snackbar.LENGTH_LONG)
                    .show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoggedIn(NavigateUriMessage message) {
        // The sent flag is cleared before push registration runs again for the new login.
        // Registration only starts when checkPlayServices passes.
        settings.setDeviceTokenSent(false);
        NotificationsManager.handleNotifications(this, "YOUR_GCM_SENDER_ID", NotificationHandler.class);
        registerForPush();
        getEnvironmentController().fetchPostAuthenticateInfo();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPageLoadFinished(PageLoadFinishedEvent event) {
        progressBar.setVisibility(View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPageLoadStarted(PageLoadStartEvent event) {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Example: stopping at 10:00:00 and resuming at 10:06:00 gives 360000 ms, above the 300000
        // ms limit, so the page reloads; a gap of exactly five minutes does not. The time is then
        // cleared, so a later resume without a new stop skips the test.
        if (lastStopTime != null) {
            Date now = new Date();
            long difference = now.getTime() - lastStopTime.getTime();

            // Reload the login page if more than 5 minutes passed since the activity was stopped
            if (difference > 1000 * 60 * 5) {
                loadLoginPage();
            }
            lastStopTime = null;
        }

        // BaseActivity unregisters from the bus in onStop, so connectivity events are missed while
        // the activity is stopped; the overlay is synced with the current state on each resume.
        updateConnectivityOverlay(ConnectivityChecker.getInstance(this).online);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSslError(SslErrorMessage message) {
        Snackbar.make(findViewById(android.R.id.content), R.string.invalid_ssl, Snackbar.LENGTH_LONG).show();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Feeds the five-minute reload test in onResume.
        lastStopTime = new Date();

        webView.stopLoading();
    }

    /**
     * Shows the OnboardActivity that allows users to change their environment URL
     * @param view The view that called this method
     */
    public void showSettings(View view) {
        // Push is unregistered for the current environment before onboarding can change the URL.
        // The extra opens onboarding at the URL form, and request code 1 routes the return to
        // onActivityResult.
        String deviceToken = settings.getDeviceToken();

        getEnvironmentController().unregisterGcm(deviceToken);

        Intent intent = new Intent(this, OnboardActivity.class);
        intent.putExtra("EXTRA_SKIP_INTRODUCTION", true);
        startActivityForResult(intent, 1);
    }

}
