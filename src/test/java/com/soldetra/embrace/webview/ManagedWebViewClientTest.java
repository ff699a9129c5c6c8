/*
 * Checks when ManagedWebViewClient replaces the page with offline data after a load error. The
 * legacy error callback takes a code, description and URL; the request-based callback takes a
 * WebResourceRequest that says whether it is the main frame. The helpers build that request and a
 * fixed error for the second form.
 */
package com.soldetra.embrace.webview;

import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.soldetra.embrace.util.UrlResolver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ManagedWebViewClientTest {
    @Test
    public void signalrMediaSubresourceAndExternalFailuresGetNoOfflinePageUnlessForced() {
        WebView web = new WebView(RuntimeEnvironment.getApplication());
        ManagedWebViewClient client = new ManagedWebViewClient(new UrlResolver("https://env.example/"));
        // A SignalR path, a failed .MP4 (the upper-case extension still counts), another host, and
        // a non-main-frame request all leave the view without loaded data.
        client.onReceivedError(web, -2, "", "https://env.example/SignalR/poll");
        client.onReceivedError(web, -2, "", "https://env.example/files/clip.MP4");
        client.onReceivedError(web, -4, "", "https://other.example/Mobile/Timeline");
        client.onReceivedError(web, request("https://env.example/img/logo.png", false), error);
        assertNull(shadowOf(web).getLastLoadData());
        // A lower-case signalr path with a different error code does load the offline page.
        client.onReceivedError(web, -4, "", "https://env.example/signalr/poll");
        Object offline = shadowOf(web).getLastLoadData();
        assertNotNull(offline);
        // A main-frame request error loads fresh offline data, a different object from the one
        // before.
        client.onReceivedError(web, request("https://env.example/Mobile/Timeline", true), error);
        assertNotSame(offline, shadowOf(web).getLastLoadData());
    }

    /**
     * Error code and description returned for every request-based error in this test.
     */
    private final WebResourceError error = new WebResourceError() {
        public int getErrorCode() { return -2; }
        public CharSequence getDescription() { return "offline"; }
    };

    /**
     * Builds a GET request for the URL with the given main-frame flag; nothing else in it is read
     * here.
     */
    private static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }
}
