/*
 * Feeds push bundles to NotificationHandler and inspects the notifications that Robolectric's
 * notification manager holds afterwards. push builds a bundle from message, link, type and an
 * optional body, passes it to onReceive and returns every notification posted so far, so the
 * counts grow within one test. The tests cover what is shown and where a tap leads, the rules that
 * suppress a push, and the dashboard opening a tapped direct message. DashboardActivity's static
 * resumed and activeUrl fields carry the dashboard state the handler checks, and they are reset
 * after each test.
 */
package com.soldetra.embrace.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import com.soldetra.embrace.AppTest;
import com.soldetra.embrace.R;
import com.soldetra.embrace.activities.DashboardActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NotificationHandlerTest extends AppTest {
    private static final String DM = "https://env.example.com/Mobile/DirectMessage#/dm/conversation/";

    @After
    public void leaveDashboard() {
        // Static fields outlive a test, so leaving them set would suppress or allow pushes in the
        // next test.
        DashboardActivity.resumed = false;
        DashboardActivity.activeUrl = null;
    }

    private List<Notification> push(String message, String link, String type, String body) {
        Bundle bundle = new Bundle();
        bundle.putString("message", message);
        bundle.putString("link", link);
        bundle.putString("type", type);
        // Leaving body out exercises the plain form, where the message becomes the text.
        if (body != null) bundle.putString("body", body);
        new NotificationHandler().onReceive(app, bundle);
        return manager().getAllNotifications();
    }

    private ShadowNotificationManager manager() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static String extra(Notification n, String key) {
        return n.extras.getCharSequence(key).toString();
    }

    private static Intent tap(Notification n) {
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void pushShowsNotificationThatOpensDashboard() {
        Notification n = push("Anna wrote", DM + "abc", "DirectMessage", "Hello").get(0);
        assertEquals("Embrace_Notifications", n.getChannelId());
        assertEquals("Anna wrote", extra(n, Notification.EXTRA_TITLE));
        assertEquals("Hello", extra(n, Notification.EXTRA_TEXT));
        Intent open = tap(n);
        assertEquals(DashboardActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(DM + "abc", open.getStringExtra("notification_url"));
        assertEquals("DirectMessage", open.getStringExtra("notification_type"));
        // Besides the notification, an in-app broadcast with this action is sent for each shown
        // push.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "com.soldetra.embrace.ACTION_RECEIVE_NOTIFICATION".equals(i.getAction())));
    }

    @Test
    public void rulesDecideWhichPushesShow() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("enableNotifications", false).apply();
        // With notifications switched off in preferences nothing is posted, so the list stays
        // empty.
        assertEquals(0, push("m", DM + "abc", "DirectMessage", "b").size());
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("enableNotifications", true).apply();

        DashboardActivity.resumed = true;
        // No page of the dashboard has finished yet, so no conversation is open.
        assertEquals(1, push("m", DM + "abc", "DirectMessage", "b").size());
        // Only a push whose link equals the open conversation's URL is dropped, so the count stays
        // at 1; another conversation and a task push each add one.
        DashboardActivity.activeUrl = DM + "abc";
        assertEquals(1, push("m", DM + "abc", "DirectMessage", "b").size());
        assertEquals(2, push("m", DM + "xyz", "DirectMessage", "b").size());
        assertEquals(3, push("Task due", "https://env.example.com/Mobile/Tasks", "Task", null).size());

        // Notifications are looked up by id: the conversation xyz push is id 2 and the task push
        // is id 3.
        Notification plain = manager().getNotification(3);
        // With no body, the title falls back to the channel name and the message becomes the text.
        assertEquals(app.getString(R.string.notification_channel_name), extra(plain, Notification.EXTRA_TITLE));
        assertEquals("Task due", extra(plain, Notification.EXTRA_TEXT));
        assertEquals(DM + "xyz", tap(manager().getNotification(2)).getStringExtra("notification_url"));
    }

    @Test
    public void tapOpensDirectMessageOnMoreTab() throws Exception {
        String url = useServer() + "Mobile/DirectMessage#/dm/conversation/abc";
        // The dashboard requests sidebar updates when it starts, so the server answers that path.
        answer("/api/v1/Sidebar/~/GetUpdates", 200, "{}");
        DashboardActivity dashboard = start(DashboardActivity.class, tap(push("m", url, "DirectMessage", "b").get(0)));

        // The tab tagged webViewFragment4 loads the More footer page first, and it loads the
        // tapped conversation URL only after that page reports finished.
        WebView web = dashboard.getFragmentManager().findFragmentByTag("webViewFragment4").getView().findViewById(R.id.webview_fragment);
        String more = shadowOf(web).getLastLoadedUrl();
        assertTrue(more, more.endsWith("/Mobile/FooterMenu/More"));
        shadowOf(web).getWebViewClient().onPageFinished(web, more);
        idle();
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
    }
}
