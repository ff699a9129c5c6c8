/*
 * Robolectric tests drive MainActivity's login web view through its WebViewClient against a mock
 * server whose paths each test answers. client() has to run first in each test, because it starts
 * the activity and fills the main and web fields that the later assertions read. The tests check
 * link interception, post-authentication branding, cookie setup, the settings button and the
 * no-internet overlay. They read the results from started intents, recorded requests, stored
 * settings and visible views. The static find and resolves helpers are public, so other activity
 * tests can look up on-screen text and make intents resolvable.
 */
package com.soldetra.embrace.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.*;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.*;
import android.view.*;
import android.webkit.*;
import android.widget.TextView;

import com.soldetra.embrace.AppTest;
import com.soldetra.embrace.R;
import com.soldetra.embrace.environment.state.ConnectivityEvent;
import com.soldetra.embrace.notifications.RegistrationIntentService;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTest {
    /**
     * Path of the post-authentication call; the first test expects it as the first recorded
     * request once a link to the server is taken over.
     */
    private static final String POST_AUTH = "/nativeapp/v1/Startup/~/GetPostAuthenticateInfo";
    private MainActivity main;
    private WebView web;

    /**
     * Starts a fresh MainActivity and returns the client that Robolectric records on its login web
     * view, so the tests call shouldOverrideUrlLoading and onReceivedSslError on it directly
     * instead of navigating for real.
     */
    private WebViewClient client() {
        main = start(MainActivity.class);
        web = main.findViewById(R.id.login_webview);
        return shadowOf(web).getWebViewClient();
    }

    /**
     * Idles the main looper first so pending messages and layout changes are on screen, then looks
     * for the string resource formatted with args; returns null when no view shows that text.
     */
    public static View find(Activity a, int text, Object... args) {
        idle();
        return find(a.getWindow().getDecorView(), a.getString(text, args));
    }

    /**
     * Depth-first search from v: a TextView matches only on its exact, whole text, and a view that
     * is not a ViewGroup ends the loop at once, so the first match in child order wins.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Registers a made-up activity for this exact intent in the shadow package manager, so code
     * that resolves or starts the intent finds a handler.
     */
    public static void resolves(Intent intent) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = info.activityInfo.name = "viewer";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    @Test
    public void linkToServerPageRegistersPushAndOpensBrandedDashboard() throws Exception {
        String url = useServer();
        // The colors are ARGB ints: -65536 is 0xFFFF0000, -16711936 is 0xFF00FF00 and -16776961 is
        // 0xFF0000FF, which the assertions below match against Color.RED, GREEN and BLUE.
        answer(POST_AUTH, 200, "{\"loginUrlStartsWith\":[\"" + url + "Sso\"],\"language\":\"en\","
                + "\"branding\":{\"primaryColor\":-65536,\"secondaryColor\":-16711936,\"tertiaryColor\":-16776961}}");
        CookieManager.getInstance().setCookie(url, "EmbraceSession=s1");
        WebViewClient client = client();
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // The native-app marker is added to the cookie jar without dropping the session cookie set
        // before the activity started.
        assertTrue(CookieManager.getInstance().getCookie(url).contains("IsNativeApp=Android(1.0)"));
        assertTrue(CookieManager.getInstance().getCookie(url).contains("EmbraceSession=s1"));

        // A Mobile/ page on the environment host counts as logged in: the client takes it over
        // instead of loading it, and the push registration service and the dashboard start.
        assertTrue(client.shouldOverrideUrlLoading(web, url + "Mobile/Timeline"));
        assertEquals(RegistrationIntentService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(DashboardActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(POST_AUTH, requests().get(0).getPath());
        assertEquals(Color.RED, settings.getThemeColors().getPrimaryColor());
        assertEquals(Color.GREEN, settings.getThemeColors().getSecondaryColor());
        assertEquals(Color.BLUE, settings.getThemeColors().getTertiaryColor());
        assertTrue(settings.getEnvironmentAuthUris().contains(url + "Sso"));
    }

    @Test
    public void postAuthenticate401LoadsLoginPageAgain() throws Exception {
        String url = useServer();
        answer(POST_AUTH, 401, "");
        WebViewClient client = client();
        // Moving off the start page means the last loaded URL equals url again only if the 401
        // reply makes the activity reload the login page.
        web.loadUrl("about:blank");
        client.shouldOverrideUrlLoading(web, url + "Mobile/Timeline");
        // The reload comes after an asynchronous request, so the looper is pumped until it shows
        // up.
        idleUntil(() -> url.equals(shadowOf(web).getLastLoadedUrl()));
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void authAndForeignPagesStayInWebViewOtherSchemesOpenApps() throws Exception {
        String url = useServer();
        WebViewClient client = client();
        // Login pages on the environment and pages on foreign hosts return false, so the web view
        // loads them itself, and neither starts a service nor sends a request.
        assertFalse(client.shouldOverrideUrlLoading(web, url + "Login"));
        assertFalse(client.shouldOverrideUrlLoading(web, "https://example.com/Mobile/Timeline"));
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(0, requests().size());

        // otpauth links are taken over and answered with the authenticator_needed message on
        // screen.
        assertTrue(client.shouldOverrideUrlLoading(web, "otpauth://totp/me"));
        assertNotNull(find(main, R.string.authenticator_needed));
        Intent mail = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:me@example.com"));
        // mailto opens another app only once something resolves the intent; filterEquals compares
        // action and data, not extras.
        resolves(mail);
        assertTrue(client.shouldOverrideUrlLoading(web, "mailto:me@example.com"));
        assertTrue(mail.filterEquals(shadowOf(app).getNextStartedActivity()));

        assertNull(find(main, R.string.invalid_ssl));
        // SslErrorHandler has no public constructor, hence the reflection call; the SSL error has
        // to put the invalid_ssl message on screen.
        client.onReceivedSslError(web, ReflectionHelpers.callConstructor(SslErrorHandler.class),
                new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, url));
        assertNotNull(find(main, R.string.invalid_ssl));
    }

    @Test
    public void settingsUnregistersAndOpensOnboardingThenReturnRestartsAtSplash() throws Exception {
        useServer();
        // The stored token is what the unregister request sends as its handle parameter.
        settings.setDeviceToken("tok");
        client();
        find(main, R.string.settings).performClick();
        Intent onboard = nextStarted();
        assertEquals(OnboardActivity.class.getName(), onboard.getComponent().getClassName());
        assertTrue(onboard.getBooleanExtra("EXTRA_SKIP_INTRODUCTION", false));
        assertTrue(requests().get(0).getPath().startsWith("/nativeapp/v1/Notification/~/Unregister?platform=gcm&handle=tok"));

        // Cancelling the onboarding result sends the user back through the splash screen.
        shadowOf(main).receiveResult(onboard, Activity.RESULT_CANCELED, null);
        assertEquals(SplashActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void connectivityOverlayFollowsConnectivity() {
        String url = useServer();
        client();
        View overlay = main.findViewById(R.id.no_internet_overlay);
        assertEquals(View.GONE, overlay.getVisibility());
        EventBus.getDefault().post(new ConnectivityEvent(false));
        idle();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // Leaving the start page lets the last assertion prove that regaining connectivity reloads
        // the environment URL.
        web.loadUrl("about:blank");
        EventBus.getDefault().post(new ConnectivityEvent(true));
        idle();
        assertEquals(View.GONE, overlay.getVisibility());
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
    }
}
