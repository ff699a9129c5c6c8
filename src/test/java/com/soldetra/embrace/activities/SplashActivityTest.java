/*
 * Robolectric tests check where SplashActivity routes the user. The inputs are the stored
 * environment, the pre-startup compatibility reply, the user-info reply, host name lookup and
 * connectivity. Depending on them, the splash screen starts the dashboard, the login web view or
 * onboarding, or shows a dialog or an overlay. Each test sets up settings and mock-server answers
 * before starting the activity, then reads the next started intent and the recorded requests. In
 * the first test GetPreStartupInfo is the first request and GetUserInfo the last.
 */
package com.soldetra.embrace.activities;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.soldetra.embrace.AppTest;
import com.soldetra.embrace.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;

import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashActivityTest extends AppTest {
    private static final String PRE = "/nativeapp/v1/Startup/~/GetPreStartupInfo";

    @Test
    public void compatibleAndAuthenticatedEnvironmentOpensDashboard() throws Exception {
        useServer();
        answer("/nativeapp/v1/Startup/~/GetPreStartupInfo", 200, "{\"isAppAllowed\":true,\"loginUrlStartsWith\":[]}");
        answer("/nativeapp/v1/User/~/GetUserInfo", 200, "{}");
        SplashActivity splash = start(SplashActivity.class);

        // The version label combines the app's version name and version code.
        assertEquals("Version 1.0 (1)", ((TextView) splash.findViewById(R.id.version_text)).getText().toString());
        assertEquals(DashboardActivity.class.getName(), nextStarted().getComponent().getClassName());
        List<RecordedRequest> requests = requests();
        // The version query parameter is percent-encoded JSON that begins {"os":"android", and the
        // user-info call has to come last.
        assertTrue(requests.get(0).getPath().startsWith("/nativeapp/v1/Startup/~/GetPreStartupInfo?version=%7B%22os%22%3A%22android%22"));
        assertEquals("/nativeapp/v1/User/~/GetUserInfo", requests.get(requests.size() - 1).getPath());
    }

    @Test
    public void noEnvironmentGoesToOnboarding() throws Exception {
        // Without useServer no environment is stored, so the splash screen goes to onboarding
        // without sending a single request.
        start(SplashActivity.class);
        assertEquals(OnboardActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void unauthenticatedUserGoesToLoginPage() throws Exception {
        useServer();
        answer(PRE, 200, "{\"isAppAllowed\":true,\"loginUrlStartsWith\":[]}");
        // A 401 from user info means a login is needed, so MainActivity with its login web view
        // starts instead of the dashboard.
        answer("/nativeapp/v1/User/~/GetUserInfo", 401, "");
        start(SplashActivity.class);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void incompatibleEnvironmentGoesToOnboarding() throws Exception {
        useServer();
        // A not-allowed compatibility reply sends the user back to onboarding.
        answer(PRE, 200, "{\"isAppAllowed\":false,\"notAllowedReason\":\"incompatible\"}");
        start(SplashActivity.class);
        assertEquals(OnboardActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void unknownHostShowsDialogWhoseButtonReturnsToOnboarding() throws Exception {
        // The .invalid domain never resolves, so the startup call fails on an unknown host.
        settings.setCustomEnvironmentUri("https://intranet.no-such-host.invalid/");
        SplashActivity splash = start(SplashActivity.class);
        // The failed lookup is asynchronous, so the test waits for the dialog tagged
        // EnvironmentFragment to appear.
        idleUntil(() -> splash.getFragmentManager().findFragmentByTag("EnvironmentFragment") != null);
        DialogFragment dialog = (DialogFragment) splash.getFragmentManager().findFragmentByTag("EnvironmentFragment");
        assertTrue(dialog.getDialog().isShowing());
        dialog.getDialog().findViewById(R.id.dialog_button).performClick();
        assertEquals(OnboardActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void offlineShowsOverlayAndReconnectChecksAgain() throws Exception {
        useServer();
        ShadowConnectivityManager cm = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        // While disconnected at start, the overlay shows and no request leaves the app.
        cm.setActiveNetworkInfo(network(NetworkInfo.DetailedState.DISCONNECTED, NetworkInfo.State.DISCONNECTED));
        SplashActivity splash = start(SplashActivity.class);
        View overlay = splash.findViewById(R.id.no_internet_overlay);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals(0, requests().size());

        cm.setActiveNetworkInfo(network(NetworkInfo.DetailedState.CONNECTED, NetworkInfo.State.CONNECTED));
        // Switching the shadow network to connected and broadcasting CONNECTIVITY_ACTION hides the
        // overlay and starts the compatibility check again.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals(View.GONE, overlay.getVisibility());
        assertTrue(requests().get(0).getPath().startsWith(PRE));
    }

    /**
     * Builds a Wi-Fi network info with subtype 0, marked available, in the given detailed and
     * overall state.
     */
    private static NetworkInfo network(NetworkInfo.DetailedState detail, NetworkInfo.State state) {
        return ShadowNetworkInfo.newInstance(detail, ConnectivityManager.TYPE_WIFI, 0, true, state);
    }
}
