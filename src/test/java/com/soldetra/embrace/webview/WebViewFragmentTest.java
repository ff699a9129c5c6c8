/*
 * Exercises WebViewFragment inside a started DashboardActivity: offline handling, downloads, the
 * file chooser with camera permission, and back navigation over its own page history.
 * startDashboard points the app at the scripted server, opens the dashboard and takes the first
 * tab's fragment and WebView. Robolectric's WebView fires no page callbacks by itself, so visit
 * calls loadUrl and then the client's started and finished callbacks, and back posts an
 * ExitRequest and returns the newly loaded path relative to the server URL. Each test builds a
 * history this way and checks what back loads.
 */
package com.soldetra.embrace.webview;

import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.database.Cursor;
import android.net.Uri;
import android.os.*;
import android.provider.MediaStore;
import android.util.*;
import android.webkit.*;

import com.soldetra.embrace.AppTest;
import com.soldetra.embrace.R;
import com.soldetra.embrace.activities.DashboardActivity;
import com.soldetra.embrace.environment.state.ConnectivityEvent;
import com.soldetra.embrace.navigation.ExitRequest;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDownloadManager.ShadowRequest;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static com.soldetra.embrace.activities.MainActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class WebViewFragmentTest extends AppTest {
    private DashboardActivity dash;
    private WebViewFragment fragment;
    private WebView web;
    private String url;
    private static final String[] CAMERA = {android.Manifest.permission.CAMERA};

    private void startDashboard() {
        url = useServer();
        // The dashboard requests sidebar updates on start, so that path needs an answer.
        answer("/api/v1/Sidebar/~/GetUpdates", 200, "{}");
        dash = start(DashboardActivity.class);
        fragment = (WebViewFragment) dash.getFragmentManager().findFragmentByTag("webViewFragment0");
        web = fragment.getView().findViewById(R.id.webview_fragment);
    }

    @Test
    public void failedPageShowsOfflinePageAndReconnectLoadsItAgain() {
        startDashboard();
        // The offline page is loaded as Base64 data, so it is decoded before its text is checked.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "offline", url + "Mobile/Projects?id=AbC");
        String page = new String(Base64.decode(shadowOf(web).getLastLoadData().data, Base64.DEFAULT));
        assertTrue(page.contains(dash.getString(R.string.no_internet_title)));
        // A connectivity-restored event reloads the failed URL, query included.
        EventBus.getDefault().post(new ConnectivityEvent(true));
        idle();
        assertEquals(url + "Mobile/Projects?id=AbC", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void downloadGoesToDownloadManagerAndCompletionOffersToOpenIt() throws Exception {
        startDashboard();
        // Content length 10 plays no part in the checks; the filename comes from the
        // Content-Disposition header.
        fragment.onDownloadStart(url + "files/report.pdf", "ua", "attachment; filename=\"report.pdf\"", "application/pdf", 10);
        idle();
        DownloadManager dm = dash.getSystemService(DownloadManager.class);
        Cursor row = dm.query(new DownloadManager.Query());
        row.moveToFirst();
        long id = row.getLong(row.getColumnIndex(DownloadManager.COLUMN_ID));
        DownloadManager.Request request = shadowOf(dm).getRequest(id);
        ShadowRequest shadow = shadowOf(request);
        assertEquals(url + "files/report.pdf", shadow.getUri().toString());
        // The request carries the WebView's cookies for the server, so the download runs in the
        // same session.
        assertTrue(shadow.getRequestHeaders().contains(Pair.create("Cookie", CookieManager.getInstance().getCookie(url))));
        // The file is saved under Downloads with the name from the header.
        assertTrue(shadow.getDestination().toString().endsWith("/Downloads/report.pdf"));

        request.setTitle("report.pdf"); // the system's default title, which the shadow leaves out
        shadow.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // A completion broadcast for this id makes the dashboard show the downloaded-file message
        // with an open action.
        dash.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        idle();
        assertNotNull(find(dash, R.string.downloadingFile, "report.pdf"));
        // The file is opened through the app's file provider content URI, typed with the
        // download's MIME type.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(
                Uri.parse("content://com.soldetra.embrace.fileprovider/downloads/report.pdf"), "application/pdf");
        // An activity must resolve the view intent, or the open action would have nothing to
        // start.
        resolves(view);
        find(dash, R.string.downloadingFileOpen).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertTrue(view.filterEquals(started));
        // The started intent grants read access to the content URI and sets no other flag.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, started.getFlags());
    }

    /** The device's media provider, which scans the camera's output file. */
    public static class Media extends ContentProvider {
        public boolean onCreate() { return true; }
        /**
         * Hands back a fixed media Uri as EXTRA_STREAM for any call.
         */
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/1"));
            return out;
        }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void fileInputAsksCameraThenOpensChooserAndHandsBackTheChoice() {
        startDashboard();
        // Registers Media under the media authority, so calls to that provider reach it.
        Robolectric.setupContentProvider(Media.class, "media");
        PackageInfo pkg = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        String[] requested = pkg.requestedPermissions;
        // The package's declared permissions are emptied while the chooser is requested and
        // restored once the permission request has been seen.
        pkg.requestedPermissions = new String[0];
        List<Uri[]> chosen = new ArrayList<>();
        assertTrue(shadowOf(web).getWebChromeClient().onShowFileChooser(web, chosen::add, null));
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertArrayEquals(CAMERA, ask.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
        pkg.requestedPermissions = requested;
        // Request code 1 with result 0, PERMISSION_GRANTED, grants the camera, after which the
        // chooser is started.
        fragment.onRequestPermissionsResult(1, CAMERA, new int[]{0});
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The camera capture intent is offered as the chooser's first initial intent.
        Parcelable camera = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, ((Intent) camera).getAction());
        Uri file = Uri.parse("content://files/1");
        // The chosen Uri is delivered to the callback as a one-element array.
        shadowOf(dash).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[]{file}, chosen.get(0));

        assertTrue(shadowOf(web).getWebChromeClient().onShowFileChooser(web, chosen::add, null));
        // Cancelling the second chooser delivers null, so the callback is always answered.
        shadowOf(dash).receiveResult(shadowOf(app).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals(2, chosen.size());
        assertNull(chosen.get(1));
    }

    private void visit(String page) {
        web.loadUrl(url + page);
        shadowOf(web).getWebViewClient().onPageStarted(web, url + page, null);
        shadowOf(web).getWebViewClient().onPageFinished(web, url + page);
    }

    private String back() {
        EventBus.getDefault().post(new ExitRequest());
        return shadowOf(web).getLastLoadedUrl().substring(url.length());
    }

    /**
     * Opening a new chat and editing a profile are not stacked: back from Profile/5 goes to
     * conversation 9. Revisiting conversation 9 does not stack it twice, so the next back reaches
     * Timeline.
     */
    @Test
    public void historySkipsNewChatsAndProfileEdits() {
        startDashboard();
        visit("Mobile/Timeline");
        visit("Mobile/DirectMessage#/dm/new?personId=5");
        visit("Mobile/DirectMessage#/dm/conversation/9");
        visit("Mobile/Profile/Edit?personId=12");
        visit("Mobile/Profile/5");
        assertEquals("Mobile/DirectMessage#/dm/conversation/9", back());
        visit("Mobile/DirectMessage#/dm/conversation/9");
        assertEquals("Mobile/Timeline", back());
    }

    /**
     * Back from a search page goes to the section root Timeline, skipping Projects/7. Back from
     * the page that is showing never reloads that page itself. Example: a second finished callback
     * for Projects/8 does not stack it twice, so back still gives Timeline.
     */
    @Test
    public void backFromSearchGoesToSectionRootAndSkipsTheCurrentPage() {
        startDashboard();
        visit("Mobile/Timeline");
        visit("Mobile/Projects/7");
        visit("Mobile/Search?q=x");
        assertEquals("Mobile/Timeline", back());
        visit("Mobile/Timeline");
        assertEquals("Mobile/Timeline", back());
        visit("Mobile/Projects/8");
        shadowOf(web).getWebViewClient().onPageFinished(web, url + "Mobile/Projects/8");
        assertEquals("Mobile/Timeline", back());
    }

    /**
     * The scroll of 500 is kept for Timeline when Projects/7 starts, while the later 300 belongs
     * to Projects/7. After back, Timeline's finished callback restores 500 within 200 ms.
     */
    @Test
    public void backRestoresTheEarlierScrollAndReloadsWhenOnlyTheSamePageIsLeft() {
        startDashboard();
        web.setScrollY(500);
        visit("Mobile/Timeline");
        visit("Mobile/Projects/7");
        web.setScrollY(300);
        assertEquals("Mobile/Timeline", back());
        shadowOf(web).getWebViewClient().onPageFinished(web, url + "Mobile/Timeline");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(500, web.getScrollY());

        // Back where every stacked entry is the page shown loads it again, and the next back asks to leave.
        visit("Mobile/Timeline");
        // Fires the load callbacks for Timeline again, so the stack holds only the page already
        // shown.
        shadowOf(web).performSuccessfulPageLoadClientCallbacks();
        assertEquals("Mobile/Timeline", back());
        idle();
        // With nothing left to go back to, a press asks for a second press to exit.
        dash.onBackPressed();
        assertEquals(dash.getString(R.string.pressBackToExit), ShadowToast.getTextOfLatestToast());
    }
}
