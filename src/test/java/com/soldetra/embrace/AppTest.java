/*
 * Prepares each test device in a fixed order: clears the static event bus and connectivity
 * checker, opens a loopback socket for the connectivity probe, starts a mock server whose replies
 * are picked by path prefix, and sends a sticky connectivity broadcast. Subclasses register
 * replies with answer, point the app at the server with useServer, then start activities and pump
 * the main looper with idle, idleUntil and nextStarted.
 */
package com.soldetra.embrace;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.soldetra.embrace.preferences.AppPreferences;
import com.soldetra.embrace.util.ConnectivityChecker;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: an online device whose connectivity probe reaches this machine, a fresh
 * event bus, and an environment server on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Application app;
    protected AppPreferences settings;
    protected MockWebServer server;
    private ServerSocket probe;
    private final Map<String, MockResponse> answers = new ConcurrentHashMap<>();

    @Before
    public void setUpDevice() throws Exception {
        // Cleared before anything starts, so subscribers and connectivity state left by an earlier
        // test don't reach this one.
        resetStatic(EventBus.class, "defaultInstance");
        resetStatic(ConnectivityChecker.class, "instance");
        // Port 0 takes a free port; the socket only needs to accept connections, and
        // tearDownDevice closes it.
        probe = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        System.setProperty("embrace.probe", "127.0.0.1:" + probe.getLocalPort());
        app = RuntimeEnvironment.getApplication();
        settings = new AppPreferences(app);
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                for (Map.Entry<String, MockResponse> answer : answers.entrySet()) {
                    // The first key that prefixes the path answers; the map's iteration order is
                    // not defined, so keys should not prefix one another.
                    if (request.getPath().startsWith(answer.getKey())) return answer.getValue();
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        // Sticky, so receivers registered after this, as activities start, still get the current
        // connectivity.
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @After
    public void tearDownDevice() throws Exception {
        server.shutdown();
        probe.close();
    }

    /** Stores the server's URL as the environment, as onboarding does. */
    protected String useServer() {
        // The URL ends with "/", so tests append paths such as "Mobile/Timeline" directly.
        String url = server.url("/").toString();
        settings.setCustomEnvironmentUri(url);
        return url;
    }

    /** The server answers every request whose path starts with the given one. */
    protected void answer(String path, int code, String body) {
        answers.put(path, new MockResponse().setResponseCode(code).setBody(body));
    }

    /** The requests the server received since the last call, in order. */
    protected List<RecordedRequest> requests() throws InterruptedException {
        List<RecordedRequest> requests = new ArrayList<>();
        // Stops at the first 100 ms wait with nothing queued; taken requests leave the server's
        // queue, so the next call sees only newer ones.
        for (RecordedRequest r; (r = server.takeRequest(100, TimeUnit.MILLISECONDS)) != null; ) requests.add(r);
        return requests;
    }

    protected <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(app, type));
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for at most five seconds. */
    protected static void idleUntil(Callable<Boolean> condition) throws Exception {
        // At most 100 rounds of 50 ms; the last idle runs work posted after the condition turned
        // true.
        for (int i = 0; i < 100 && !condition.call(); i++) {
            idle();
            Thread.sleep(50);
        }
        idle();
    }

    /** The next activity the app started, waiting for network answers. */
    protected Intent nextStarted() throws Exception {
        final Intent[] next = new Intent[1];
        // A one-element array carries the intent out of the lambda; getNextStartedActivity removes
        // the intent it returns, so it must be kept here.
        idleUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    private static void resetStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // Sets the named static field to null; private fields need setAccessible first.
        field.set(null, null);
    }
}
