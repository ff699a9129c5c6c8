/*
 * Drives EnvironmentChecker against a scripted HTTP server and checks which events it posts on the
 * default EventBus and what it writes into settings. Each test registers a Listener that records
 * every posted event. The helper next waits for an event of one type, returns the first such event
 * and clears the record, so each step only sees its own events. Responses for the pre-startup,
 * post-authenticate and user-info paths are set per step with a status and JSON body. The tests
 * then read back the checker's state, stored auth URIs, theme colours and language.
 */
package com.soldetra.embrace.environment;

import android.preference.PreferenceManager;

import com.soldetra.embrace.AppTest;
import com.soldetra.embrace.branding.Branding;
import com.soldetra.embrace.environment.state.AuthenticatedEvent;
import com.soldetra.embrace.environment.state.CompatibleEvent;
import com.soldetra.embrace.environment.state.ConnectivityEvent;
import com.soldetra.embrace.environment.state.EnvironmentErrorEvent;
import com.soldetra.embrace.environment.state.EnvironmentStateEvent;
import com.soldetra.embrace.environment.state.IncompatibleEvent;
import com.soldetra.embrace.environment.state.LanguageChangedEvent;
import com.soldetra.embrace.environment.state.NotSetEvent;
import com.soldetra.embrace.environment.state.ReadyEvent;
import com.soldetra.embrace.environment.state.UnauthenticatedEvent;
import com.soldetra.embrace.environment.state.UnknownEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class EnvironmentCheckerTest extends AppTest {
    /**
     * Paths the checker requests; the pre-startup call also carries a version query, so only its
     * path prefix is matched.
     */
    private static final String PRE = "/nativeapp/v1/Startup/~/GetPreStartupInfo";
    private static final String POST = "/nativeapp/v1/Startup/~/GetPostAuthenticateInfo";
    private static final String USER = "/nativeapp/v1/User/~/GetUserInfo";
    private final Listener listener = new Listener();
    private EnvironmentChecker checker;

    public static class Listener {
        /**
         * A copy-on-write list lets events be added from whatever thread posts them while the test
         * thread streams over and clears the list.
         */
        final List<Object> events = new CopyOnWriteArrayList<>();

        /**
         * Subscribing to Object receives every posted event type: state, connectivity, language
         * and the rest.
         */
        @Subscribe
        public void on(Object event) {
            events.add(event);
        }
    }

    @Before
    public void listen() {
        EventBus.getDefault().register(listener);
        // A new checker per test, so state left by one test never reaches the next.
        checker = new EnvironmentChecker(settings);
    }

    /**
     * Example: if the record holds a state event and a CompatibleEvent,
     * next(CompatibleEvent.class) waits until the second is present, returns it and empties the
     * record; a type that never arrives fails the assertion, named by its simple class name.
     */
    private <T> T next(Class<T> type) throws Exception {
        idleUntil(() -> listener.events.stream().anyMatch(type::isInstance));
        T event = listener.events.stream().filter(type::isInstance).map(type::cast).findFirst().orElse(null);
        assertNotNull(type.getSimpleName(), event);
        listener.events.clear();
        return event;
    }

    @Test
    public void compatibilityCheckFollowsTheAnswer() throws Exception {
        useServer();
        answer(PRE, 200, "{\"isAppAllowed\":true,\"loginUrlStartsWith\":[\"https://idp.test/\"]}");
        checker.checkEnvironment(false);
        // Read at index 0 without waiting, so the awaiting-authentication state is posted before
        // checkEnvironment returns.
        assertEquals(EnvironmentState.AWAITING_AUTHENTICATION, ((EnvironmentStateEvent) listener.events.get(0)).state);
        next(CompatibleEvent.class);
        // The auth URIs are stored asynchronously, so the test waits for them and does not assume
        // they are there when the compatible event arrives.
        idleUntil(() -> settings.getEnvironmentAuthUris().contains("https://idp.test/"));
        assertTrue(settings.getEnvironmentAuthUris().contains("https://idp.test/"));
        assertTrue(requests().get(0).getPath().startsWith(PRE + "?version="));

        answer(PRE, 200, "{\"isAppAllowed\":false,\"notAllowedReason\":\"tooOld\"}");
        checker.checkEnvironment(false);
        assertEquals("tooOld", next(IncompatibleEvent.class).reason);
        assertEquals(EnvironmentState.INCOMPATIBLE, checker.getState());

        // Once the server is shut down the request cannot connect, and that is reported as lost
        // connectivity during the compatibility check, not as an error state.
        server.shutdown();
        checker.checkEnvironment(false);
        ConnectivityEvent offline = next(ConnectivityEvent.class);
        assertFalse(offline.isConnected());
        assertTrue(offline.isCheckingCompatibility());

        // A host that does not resolve is an environment error, not lost connectivity.
        settings.setCustomEnvironmentUri("https://intranet.no-such-host.invalid/");
        checker.checkEnvironment(true);
        assertTrue(next(EnvironmentErrorEvent.class).isFatal());
        assertEquals(EnvironmentState.ERROR, checker.getState());
    }

    @Test
    public void urlThatIsNotHttpIsNotSet() throws Exception {
        // An ftp scheme counts as no environment set, and no request is sent even though host and
        // port point at the live server.
        settings.setCustomEnvironmentUri("ftp://127.0.0.1:" + server.getPort() + "/");
        checker.checkEnvironment(false);
        next(NotSetEvent.class);
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void userInfoTellsWhetherLoggedIn() throws Exception {
        useServer();
        // Any 200 answer means logged in, whatever the body; a 401 means logged out.
        answer(USER, 200, "{}");
        checker.fetchUserInfo();
        next(AuthenticatedEvent.class);
        answer(USER, 401, "");
        checker.fetchUserInfo();
        next(UnauthenticatedEvent.class);
    }

    @Test
    public void postAuthenticateInfoStoresSettingsAndAllowsPrefixes() throws Exception {
        String url = useServer();
        // The stored anti-forgery token must come back as the RequestVerificationToken header of
        // the post-authenticate request.
        settings.setAntiForgeryToken("token");
        // Colours arrive as signed ARGB ints: -65536 is 0xFFFF0000, -16711936 is 0xFF00FF00 and
        // -16776961 is 0xFF0000FF.
        answer(POST, 200, "{\"loginUrlStartsWith\":[\"https://idp.test/\"],\"language\":\"nl\","
                + "\"branding\":{\"primaryColor\":-65536,\"secondaryColor\":-16711936,\"tertiaryColor\":-16776961}}");
        checker.fetchPostAuthenticateInfo();
        next(ReadyEvent.class);
        assertEquals("token", requests().get(0).getHeader("RequestVerificationToken"));
        assertEquals("nl", PreferenceManager.getDefaultSharedPreferences(app).getString("language", null));
        assertEquals("nl", EventBus.getDefault().getStickyEvent(LanguageChangedEvent.class).language);
        Branding colors = settings.getThemeColors();
        assertEquals(0xFFFF0000, colors.getPrimaryColor());
        assertEquals(0xFF00FF00, colors.getSecondaryColor());
        assertEquals(0xFF0000FF, colors.getTertiaryColor());
        // Allowed URLs are matched by case-sensitive prefix: the stored IdP prefix and the
        // environment's Mobile/Login path pass, while an upper-case host or another Mobile page is
        // refused.
        assertTrue(checker.isAllowedUrl("https://idp.test/sso?x=1"));
        assertTrue(checker.isAllowedUrl(url + "Mobile/Login?returnUrl=/"));
        assertFalse(checker.isAllowedUrl("https://IDP.test/"));
        assertFalse(checker.isAllowedUrl(url + "Mobile/Home"));

        // A 401 clears the allowed prefixes, so the IdP URL accepted above is refused afterwards.
        answer(POST, 401, "");
        checker.fetchPostAuthenticateInfo();
        next(UnauthenticatedEvent.class);
        assertFalse(checker.isAllowedUrl("https://idp.test/sso"));
        // A 500 is neither logged in nor logged out, so it yields an unknown state.
        answer(POST, 500, "");
        checker.fetchPostAuthenticateInfo();
        next(UnknownEvent.class);
    }
}
