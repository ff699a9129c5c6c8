/*
 * Drives the dashboard activity against the mock environment server: its five tabs and their
 * pages, the action bar that pages configure through the JavaScript bridge, back navigation,
 * unread-count badges, the offline panel and the session check after time in the background.
 * Helpers reach into the view tree by position and into the fragment manager by tag, and page
 * loads are simulated by calling the webview client's callbacks, so layout or tag changes break
 * them first.
 */
package com.soldetra.embrace.activities;

import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toolbar;

import com.soldetra.embrace.AppTest;
import com.soldetra.embrace.R;
import com.soldetra.embrace.color.ColorConverter;
import com.soldetra.embrace.color.HslColor;
import com.soldetra.embrace.webview.JsBridge;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import java.util.Date;
import com.soldetra.embrace.util.ConnectivityChecker;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class DashboardActivityTest extends AppTest {
    private static final String UPDATES = "/api/v1/Sidebar/~/GetUpdates";
    private DashboardActivity dashboard;
    private String url;

    private void startDashboard(Intent intent) {
        url = useServer();
        dashboard = start(DashboardActivity.class, intent == null ? new Intent(app, DashboardActivity.class) : intent);
    }

    /**
     * The child index in the navigation bar's root view is the tab index; inside a tab, child 0 is
     * the icon, 1 the label and 2 the badge when one is shown.
     */
    private ViewGroup tab(int index) {
        return (ViewGroup) ((ViewGroup) dashboard.getFragmentManager().findFragmentById(R.id.navigation_bar_fragment).getView()).getChildAt(index);
    }

    private String badge(int index) {
        ViewGroup tab = tab(index);
        return tab.getChildCount() > 2 ? ((TextView) tab.getChildAt(2)).getText().toString() : null;
    }

    private Fragment page(int index) {
        // Tab pages are tagged webViewFragment0 to 4 and are created only once needed, so this can
        // be null.
        return dashboard.getFragmentManager().findFragmentByTag("webViewFragment" + index);
    }

    private WebView webView(int index) {
        return page(index).getView().findViewById(R.id.webview_fragment);
    }

    private void pageLoads(WebView web, String page) {
        // The shadow webview records loads without running them, so start and finish are reported
        // by hand, in that order.
        shadowOf(web).getWebViewClient().onPageStarted(web, page, null);
        shadowOf(web).getWebViewClient().onPageFinished(web, page);
    }

    private Menu menu() {
        // Runs posted work first so a menu rebuilt after a bridge message is current.
        idle();
        return ((Toolbar) dashboard.findViewById(R.id.main_toolbar)).getMenu();
    }

    @Test
    public void tabsShowLabelsColoursAndSwitchPages() {
        answer(UPDATES, 200, "{}");
        startDashboard(null);
        int primary = settings.getThemeColors().getPrimaryColor();
        String[] labels = {"Timeline", "Teams", "Colleagues", "Notifications", "More"};
        for (int i = 0; i < 5; i++) {
            assertEquals(labels[i], ((TextView) tab(i).getChildAt(1)).getText().toString());
            assertNotNull(((ImageView) tab(i).getChildAt(0)).getDrawable());
        }
        // Only the selected tab's label takes the primary colour.
        assertEquals(primary, ((TextView) tab(0).getChildAt(1)).getCurrentTextColor());
        assertNotEquals(primary, ((TextView) tab(1).getChildAt(1)).getCurrentTextColor());
        assertEquals(url + "Mobile/Timeline", shadowOf(webView(0)).getLastLoadedUrl());
        HslColor hsl = ColorConverter.intToHsl(primary);
        // The status bar uses the primary colour at 70% lightness: a lightness of 0.5 gives 0.35.
        int dark = ColorConverter.hslToRgbInt(new HslColor(hsl.hue, hsl.saturation, hsl.lightness * .7f));
        assertNotEquals(primary, dark);
        assertEquals(dark, dashboard.getWindow().getStatusBarColor());

        tab(1).performClick();
        idle();
        assertEquals(url + "Mobile/Projects", shadowOf(webView(1)).getLastLoadedUrl());
        assertTrue(page(0).isHidden());
        assertFalse(page(1).isHidden());
        assertEquals(primary, ((TextView) tab(1).getChildAt(1)).getCurrentTextColor());

        webView(1).loadUrl(url + "Mobile/Projects/7");
        // Clicking the tab already shown sends it back to its start page, not the deeper page.
        tab(1).performClick();
        idle();
        assertEquals(url + "Mobile/Projects", shadowOf(webView(1)).getLastLoadedUrl());
    }

    @Test
    public void directMessageNotificationOpensMoreTab() {
        startDashboard(new Intent(app, DashboardActivity.class)
                .putExtra("notification_type", "DirectMessage").putExtra("notification_url", "/Mobile/DirectMessage"));
        // Tab 0 is never created when the notification selects tab 4 at start.
        assertNull(page(0));
        assertFalse(page(4).isHidden());
    }

    @Test
    public void actionBarShowsPageTitleButtonsAndSearch() {
        startDashboard(null);
        WebView web = webView(0);
        ShadowWebView shadow = shadowOf(web);
        shadow.getWebChromeClient().onReceivedTitle(web, "Timeline page");
        assertEquals("Timeline page", dashboard.getActionBar().getTitle());

        JsBridge bridge = (JsBridge) shadow.getJavascriptInterface("app");
        // GotoUrl loads its payload path against the environment URL; CallMethod evaluates its
        // payload as script in the page.
        bridge.postMessage("{type:'setActionBarOptions',payload:{buttons:[{command:'Add',action:'GotoUrl',payload:'/Mobile/Projects/New'},"
                + "{command:'Options',action:'CallMethod',payload:'openOptions()'}]}}");
        assertEquals(2, menu().size());
        assertNotNull(menu().getItem(0).getIcon());
        dashboard.onOptionsItemSelected(menu().getItem(0));
        assertEquals(url + "Mobile/Projects/New", shadow.getLastLoadedUrl());
        dashboard.onOptionsItemSelected(menu().getItem(1));
        assertEquals("openOptions()", shadow.getLastEvaluatedJavascript());

        // A Search button opens the search field; {0} is replaced by the typed text as a quoted,
        // escaped string.
        bridge.postMessage("{type:'setActionBarOptions',payload:{buttons:[{command:'Search',action:'CallMethod',payload:'find({0})'}]}}");
        dashboard.onOptionsItemSelected(menu().getItem(0));
        View container = dashboard.findViewById(R.id.main_search_container);
        assertEquals(View.VISIBLE, container.getVisibility());
        EditText field = dashboard.findViewById(R.id.main_search);
        field.setText("a\"b");
        // Each edit searches at once; the text a"b is quoted and escaped into find("a\"b").
        assertEquals("find(\"a\\\"b\")", shadow.getLastEvaluatedJavascript());
        // Overwrites the recorded script, so the next assertion proves that the search key
        // evaluates again.
        web.evaluateJavascript("", null);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("find(\"a\\\"b\")", shadow.getLastEvaluatedJavascript());
        dashboard.findViewById(R.id.main_search_clear).performClick();
        assertEquals("", field.getText().toString());
        // Clearing the field also searches for the empty string.
        assertEquals("find(\"\")", shadow.getLastEvaluatedJavascript());
        dashboard.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        // Home closes the search field.
        assertEquals(View.GONE, container.getVisibility());

        // A page address without a path still takes the live search.
        web.loadUrl("about:blank");
        bridge.postMessage("{type:'setActionBarOptions',payload:{buttons:[{command:'Search',action:'CallMethod',payload:'find({0})'}]}}");
        dashboard.onOptionsItemSelected(menu().getItem(0));
        field.setText("c");
        idle();
        assertEquals("find(\"c\")", shadow.getLastEvaluatedJavascript());
        // The search key on the static search page, which sets no buttons, posts nothing.
        web.loadUrl(url + "Mobile/Search");
        pageLoads(web, url + "Mobile/Search");
        bridge.postMessage("{type:'setActionBarOptions',payload:{buttons:[]}}");
        // A page that sets no buttons leaves the open field visible.
        assertEquals(View.VISIBLE, container.getVisibility());
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        // Still the earlier script: the search key on that page evaluates nothing new.
        assertEquals("find(\"c\")", shadow.getLastEvaluatedJavascript());
    }

    @Test
    public void backGoesThroughTabHistoryThenTwoPressesLeave() {
        startDashboard(null);
        WebView web = webView(0);
        pageLoads(web, url + "Mobile/Timeline");
        web.loadUrl(url + "Mobile/Projects/7");
        pageLoads(web, url + "Mobile/Projects/7");
        dashboard.onBackPressed();
        // Back first steps through the tab's own history.
        assertEquals(url + "Mobile/Timeline", shadowOf(web).getLastLoadedUrl());
        pageLoads(web, url + "Mobile/Timeline");

        dashboard.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        // Four seconds later the first press no longer counts, so the next press is again a first
        // press; two quick ones then finish the activity.
        shadowOf(dashboard.getMainLooper()).idleFor(Duration.ofSeconds(4));
        dashboard.onBackPressed();
        assertFalse(dashboard.isFinishing());
        dashboard.onBackPressed();
        assertTrue(dashboard.isFinishing());
    }

    @Test
    public void pageBridgeSetsBadgesRegistersOnceAndLogsOut() throws Exception {
        // With a stored device token, the dashboard calls the notification endpoints; the server
        // answers both calls.
        settings.setDeviceToken("push1");
        answer("/nativeapp/v1/Notification/", 200, "{}");
        startDashboard(null);
        JsBridge bridge = (JsBridge) shadowOf(webView(0)).getJavascriptInterface("app");
        bridge.postMessage("{type:'updateNotificationCounts',payload:{unreadNotificationsCount:2,invitationsCount:1,"
                + "appointmentsCount:0,tasksCount:0,directMessagesCount:4}}");
        // Tab 3 shows unread plus invitations, 2 + 1 = 3; tab 4 shows direct messages.
        assertEquals("3", badge(3));
        assertEquals("4", badge(4));

        bridge.postMessage("{type:'setAntiForgeryToken',payload:{token:'t1'}}");
        // Only the first token goes with Register; the latest one is stored and sent with
        // Unregister at logout.
        bridge.postMessage("{type:'setAntiForgeryToken',payload:{token:'t2'}}");
        assertEquals("t2", settings.getAntiForgeryToken());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A posted notification lets the logout's clearing be checked.
        notifications.notify(1, new Notification());
        assertTrue(CookieManager.getInstance().hasCookies());

        // Logout starts the main activity, clears cookies, cancels notifications and unregisters
        // the device token.
        bridge.postMessage("{type:'logoutMessage',payload:{logoutUrl:'/Logout'}}");
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertFalse(CookieManager.getInstance().hasCookies());
        assertEquals(0, shadowOf(notifications).size());
        List<String> calls = new ArrayList<>();
        for (RecordedRequest r : requests()) {
            if (r.getPath().startsWith("/nativeapp/v1/Notification/")) calls.add(r.getMethod() + " " + r.getPath() + " " + r.getHeader("RequestVerificationToken"));
        }
        // Sorted because the two calls may reach the server in either order.
        Collections.sort(calls);
        assertEquals(Arrays.asList("GET /nativeapp/v1/Notification/~/Unregister?platform=gcm&handle=push1&hub=test t2",
                "POST /nativeapp/v1/Notification/~/Register?platform=gcm&handle=push1&hub=test t1"), calls);
    }

    @Test
    public void countsRefreshOnResumePushAndConversation() throws Exception {
        // Server counts use capitalised keys; tab 3 is again 2 + 1 = 3.
        answer(UPDATES, 200, "{\"UnreadNotificationsCount\":2,\"InvitationsCount\":1,\"DirectMessagesCount\":4}");
        startDashboard(null);
        idleUntil(() -> "4".equals(badge(4)));
        assertEquals("3", badge(3));

        // Replaces the earlier answer for the same prefix; missing keys count as zero, so tab 4's
        // badge goes away.
        answer(UPDATES, 200, "{\"UnreadNotificationsCount\":5}");
        app.sendBroadcast(new Intent("com.soldetra.embrace.ACTION_RECEIVE_NOTIFICATION"));
        idleUntil(() -> badge(4) == null);
        assertEquals("5", badge(3));

        answer(UPDATES, 200, "{\"DirectMessagesCount\":7}");
        WebView web = webView(0);
        // A finished page at a direct-message conversation URL also refreshes the counts.
        shadowOf(web).getWebViewClient().onPageFinished(web, url + "Mobile/DirectMessage#/dm/conversation/9");
        idleUntil(() -> "7".equals(badge(4)));
        assertNull(badge(3));
    }

    @Test
    public void offlinePanelFollowsConnectivity() {
        startDashboard(null);
        View content = dashboard.findViewById(R.id.fragment_container);
        ViewGroup column = (ViewGroup) content.getParent();
        // The offline panel and the tab bar are the two siblings after the content container.
        View panel = column.getChildAt(column.indexOfChild(content) + 1);
        View tabBar = column.getChildAt(column.indexOfChild(content) + 2);
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(View.VISIBLE, tabBar.getVisibility());
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the receiver reports offline and the panel shows; restoring the
        // network hides it again.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals(View.VISIBLE, panel.getVisibility());
        shadowOf(cm).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals(View.GONE, panel.getVisibility());
    }

    private static final String POST_AUTH = "/nativeapp/v1/Startup/~/GetPostAuthenticateInfo";
    private ActivityController<DashboardActivity> dash;

    private String startOnline() throws Exception {
        // No background time is recorded yet, so the first resume isn't a return; the checker is
        // forced online before the activity starts.
        away(null);
        ConnectivityChecker.getInstance(null).online = true;
        String url = useServer();
        answer("/api/v1/Sidebar/~/GetUpdates", 200, "{}");
        dash = Robolectric.buildActivity(DashboardActivity.class).setup();
        idle();
        // The first start makes no session check; draining the requests here also keeps later
        // checks to new ones.
        assertFalse(requests().toString().contains(POST_AUTH));
        return url;
    }

    private static void away(Date since) {
        // Set reflectively, since the activity keeps the time the app went to the background in a
        // static field.
        org.robolectric.util.ReflectionHelpers.setStaticField(DashboardActivity.class, "lastBackgroundTime", since);
    }

    private void comeBackAfter(int minutes) {
        dash.pause().stop();
        // Long arithmetic in milliseconds: six minutes puts the time 360000 ms back.
        away(new Date(new Date().getTime() - minutes * 60_000L));
        dash.restart().resume();
    }

    @Test
    public void afterFiveMinutesAwaySessionIsCheckedAndReadyRefreshesTheTab() throws Exception {
        String url = startOnline();
        // A 200 answer with no login prefixes counts as a live session, and the tab reloads its
        // start page.
        answer(POST_AUTH, 200, "{\"loginUrlStartsWith\":[]}");
        WebView web = dash.get().getFragmentManager().findFragmentByTag("webViewFragment0").getView().findViewById(R.id.webview_fragment);
        web.loadUrl("about:blank");
        comeBackAfter(6);
        idleUntil(() -> !"about:blank".equals(shadowOf(web).getLastLoadedUrl()));
        assertEquals(url + "Mobile/Timeline", shadowOf(web).getLastLoadedUrl());
        assertTrue(requests().toString().contains(POST_AUTH));
    }

    @Test
    public void shortAbsenceChecksNothingAndExpiredSessionGoesToLogin() throws Exception {
        startOnline();
        // A 401 answer marks the session as expired.
        answer(POST_AUTH, 401, "");
        comeBackAfter(4);
        idle();
        // Four minutes away is under the threshold, so no session check is sent.
        assertFalse(requests().toString().contains(POST_AUTH));
        comeBackAfter(6);
        // Six minutes triggers the check, and the 401 sends the user to the main activity.
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
