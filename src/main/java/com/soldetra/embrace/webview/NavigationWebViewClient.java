/*
 * Decides which links the WebView loads itself and reports page starts, finishes and SSL errors as
 * EventBus posts. Both shouldOverrideUrlLoading variants go through handleUrl, which compares
 * against the environment and auth urls from AppPreferences.
 */
package com.soldetra.embrace.webview;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.soldetra.embrace.preferences.AppPreferences;
import com.soldetra.embrace.webview.message.ExternalUriMessage;
import com.soldetra.embrace.webview.message.NavigateUriMessage;
import com.soldetra.embrace.webview.message.PageLoadFinishedEvent;
import com.soldetra.embrace.webview.message.PageLoadStartEvent;
import com.soldetra.embrace.webview.message.SslErrorMessage;

import org.greenrobot.eventbus.EventBus;

import java.util.Set;

public class NavigationWebViewClient extends WebViewClient {

    private final AppPreferences settings;

    public NavigationWebViewClient(AppPreferences settings) {
        this.settings = settings;
    }

    /**
     * False lets the WebView load the url in place; true hands it off through EventBus. Http(s)
     * urls outside the environment server, or starting with any auth url, load in place, and other
     * server urls post NavigateUriMessage. Every other scheme, such as mailto, posts
     * ExternalUriMessage. The prefix checks are case-sensitive.
     */
    private boolean handleUrl(String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            String serverUri = settings.getEnvironmentUrl();
            Set<String> authUrls = settings.getEnvironmentAuthUris();

            if (!url.startsWith(serverUri)) /* Wrong server */ return false;
            for (String authUrl : authUrls) {
                if (url.startsWith(authUrl)) /* Is an auth page */ return false;
            }

            EventBus.getDefault().post(new NavigateUriMessage(Uri.parse(url)));
            return true;
        }

        EventBus.getDefault().post(new ExternalUriMessage(Uri.parse(url)));
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        EventBus.getDefault().post(new PageLoadFinishedEvent(Uri.parse(url), view));
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);

        EventBus.getDefault().post(new PageLoadStartEvent(Uri.parse(url), view));
    }

    /**
     * Used on API 24 and above; the String variant below serves older versions.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.N)
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return handleUrl(request.getUrl().toString());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return handleUrl(url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);

        // Replaces the failed page with an empty document.
        view.loadData("", null, "UTF-8");
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // The base implementation cancels the request, so the page does not load after the message
        // is posted.
        EventBus.getDefault().post(new SslErrorMessage());

        super.onReceivedSslError(view, handler, error);
    }
}
