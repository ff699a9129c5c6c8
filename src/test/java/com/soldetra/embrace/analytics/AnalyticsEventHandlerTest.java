/*
 * Tests that app events reach the analytics logger, reading its output back from Robolectric's log
 * under the FirebaseAnalytics tag. logged() keeps a cursor into that log so each call returns only
 * the messages added since the previous call. post() clears the backlog, posts an event on the
 * default EventBus and idles before reading. The expected lines show an environment property line
 * logged ahead of each event.
 */
package com.soldetra.embrace.analytics;

import android.content.Intent;
import android.net.Uri;

import com.soldetra.embrace.AppTest;
import com.soldetra.embrace.activities.DashboardActivity;
import com.soldetra.embrace.activities.SplashActivity;
import com.soldetra.embrace.environment.state.EnvironmentErrorEvent;
import com.soldetra.embrace.environment.state.IncompatibleEvent;
import com.soldetra.embrace.navigationbar.event.ItemSection;
import com.soldetra.embrace.navigationbar.menu.NavigationItem;
import com.soldetra.embrace.webview.message.EmptyMessage;
import com.soldetra.embrace.webview.message.LogoutMessage;
import com.soldetra.embrace.webview.message.NavigateUriMessage;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class AnalyticsEventHandlerTest extends AppTest {
    /**
     * Number of log items that logged() has already handed out.
     */
    private int seen;

    private List<String> logged() {
        List<String> all = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) all.add(item.msg);
        // Copied so the result does not change with the log; with seen at 3 and 5 items logged,
        // items 3 and 4 are returned.
        List<String> fresh = new ArrayList<>(all.subList(seen, all.size()));
        seen = all.size();
        return fresh;
    }

    private List<String> post(Object event) {
        // Discards anything logged before the post, so the result holds only what this event
        // caused.
        logged();
        EventBus.getDefault().post(event);
        idle();
        return logged();
    }

    private static List<String> list(String... items) {
        return java.util.Arrays.asList(items);
    }

    @Test
    public void splashStartLogsAppStart() {
        String host = useServer().replaceAll("^http://|/$", "");
        start(SplashActivity.class);
        assertEquals(list("property environment=" + host, "event app_start start_trigger=normal"), logged().subList(0, 2));
    }

    @Test
    public void notificationStartLogsPushAppStartOnce() {
        useServer();
        answer("/api/v1/Sidebar/~/GetUpdates", 200, "{}");
        Intent intent = new Intent(app, DashboardActivity.class).putExtra("notification_url", "/Mobile/Tasks");
        // Pausing, stopping, restarting and resuming runs the resume path a second time, yet the
        // push start must be logged only once.
        Robolectric.buildActivity(DashboardActivity.class, intent).setup().pause().stop().restart().resume();
        idle();
        assertEquals(1, logged().stream().filter("event app_start start_trigger=push"::equals).count());
    }

    @Test
    public void eventsBecomeAnalytics() {
        start(SplashActivity.class);
        settings.setCustomEnvironmentUri("https://Env.Example.com/App");
        String env = "property environment=Env.Example.com";

        // Environment errors and the incompatible event log an empty environment property and a
        // lower-cased URL or host, while the other events carry the host as stored;
        // EnvironmentErrorEvent(false) logs nothing.
        assertEquals(list("property environment=", "event environment_invalid url=https://env.example.com/app"), post(new EnvironmentErrorEvent(true)));
        assertEquals(list(), post(new EnvironmentErrorEvent(false)));
        assertEquals(list("property environment=", "event environment_no_support host_name=env.example.com"), post(new IncompatibleEvent("old")));
        assertEquals(list(env, "event log_in"), post(new NavigateUriMessage(Uri.parse("https://env.example.com/Mobile/Timeline"))));
        assertEquals(list(env, "event log_out cause=user"), post(new LogoutMessage("/Logout")));
        // The first empty message logs nothing and the second logs a logout caused by a timeout.
        assertEquals(list(), post(new EmptyMessage()));
        assertEquals(list(env, "event log_out cause=timeout"), post(new EmptyMessage()));

        NavigationItem teams = new NavigationItem("tab_projects", "icon_tab_projects", "/Mobile/Projects", 1);
        // Opening tab_projects logs a screen and an open_tab event named teams; opening the same
        // tab again or an item named x logs nothing.
        assertEquals(list(env, "screen teams", "event open_tab tab_name=teams"), post(new ItemSection(teams)));
        assertEquals(list(), post(new ItemSection(teams)));
        assertEquals(list(), post(new ItemSection(new NavigationItem("x", "y", "/Mobile/Other", 5))));
    }
}
