package com.soldetra.embrace.webview;

import android.webkit.WebView;

import com.soldetra.embrace.util.UrlResolver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ManagedWebViewClientTest {
    @Test
    public void signalrMediaAndExternalFailuresGetNoOfflinePageUnlessForced() {
        WebView web = new WebView(RuntimeEnvironment.getApplication());
        ManagedWebViewClient client = new ManagedWebViewClient(new UrlResolver("https://env.example/"));
        client.onReceivedError(web, -2, "", "https://env.example/SignalR/poll");
        client.onReceivedError(web, -2, "", "https://env.example/files/clip.MP4");
        client.onReceivedError(web, 401, "", "https://other.example/Mobile/Timeline");
        assertNull(shadowOf(web).getLastLoadData());
        client.onReceivedError(web, 401, "", "https://env.example/signalr/poll");
        assertNotNull(shadowOf(web).getLastLoadData());
    }
}
