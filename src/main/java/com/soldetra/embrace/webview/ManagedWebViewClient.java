package com.soldetra.embrace.webview;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.util.Base64;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.soldetra.embrace.R;
import com.soldetra.embrace.util.UrlResolver;
import com.soldetra.embrace.webview.message.EmptyMessage;
import com.soldetra.embrace.webview.message.ExternalUriMessage;
import com.soldetra.embrace.webview.message.PageLoadFinishedEvent;
import com.soldetra.embrace.webview.message.PageLoadStartEvent;

import org.greenrobot.eventbus.EventBus;

public class ManagedWebViewClient extends WebViewClient {
    private NavigationListener navigationListener;
    private final UrlResolver urlFilter;

    public ManagedWebViewClient(UrlResolver urlFilter) {
        this.urlFilter = urlFilter;
    }

    private boolean interceptUrl(String url) {
        if (navigationListener != null && navigationListener.interceptUrl(url)) {
            // Url is intercepted by the listener, notify subscribers
            EventBus.getDefault().post(new EmptyMessage());
            return false;
        } else if (urlFilter.isExternal(url)) {
            // Open external urls in browser
            EventBus.getDefault().post(new ExternalUriMessage(Uri.parse(url)));
            return true;
        }

        return false;
    }

    public void showOfflinePage(WebView view, String failingUrl, boolean force) {
        String url = failingUrl.toLowerCase();

        // Do not show an offline page for external urls
        if (urlFilter.isExternal(url)) {
            return;
        }

        // Ignore failed SignalR requests unless forced
        if (url.contains("/signalr/") && !force) {
            return;
        }

        // Ignore failed mp4 file requests unless forced
        if (url.contains("/files/") && url.contains(".mp4") && !force) {
            return;
        }

        if (force) {
            // Update client when we have to change the page
            EventBus.getDefault().post(new EmptyMessage());
        }

        if (navigationListener != null) {
            // Keep url of the failed page
            navigationListener.recordUrl(failingUrl);
        }

        // Load error page
        Resources resources = view.getContext().getResources();
        String content = String.format("<html><head><title>%s</title></head><body>%s</body></html>",
                resources.getString(R.string.no_internet_title),
                resources.getString(R.string.no_internet_body));
        view.loadData(Base64.encodeToString(content.getBytes(), 0, content.getBytes().length, Base64.DEFAULT), "text/html", "base64");
    }

    public void setNavigationListener(NavigationListener navigationListener) {
        this.navigationListener = navigationListener;
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);

        EventBus.getDefault().post(new PageLoadFinishedEvent(Uri.parse(url), webView));
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        super.onPageStarted(webView, url, favicon);

        EventBus.getDefault().post(new PageLoadStartEvent(Uri.parse(url), webView));
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        // Check auth errors (ERROR_AUTHENTICATION, ERROR_PROXY_AUTHENTICATION)
        boolean showLogin = errorCode == ERROR_AUTHENTICATION || errorCode == ERROR_PROXY_AUTHENTICATION;

        // Load offline page
        showOfflinePage(webView, failingUrl, showLogin);
    }

    @TargetApi(Build.VERSION_CODES.N)
    @Override
    public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError webResourceError) {
        // A failed subresource, such as an image or a script, leaves the page as it is
        if (!request.isForMainFrame()) {
            return;
        }

        // Check auth errors
        boolean showLogin = webResourceError.getErrorCode() == ERROR_AUTHENTICATION || webResourceError.getErrorCode() == ERROR_PROXY_AUTHENTICATION;

        // Load offline page
        showOfflinePage(webView, request.getUrl().toString(), showLogin);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        super.onReceivedSslError(view, handler, error);
    }

    @TargetApi(Build.VERSION_CODES.N)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return interceptUrl(request.getUrl().toString());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return interceptUrl(url);
    }

    public interface NavigationListener {
        /**
         * Gives the navigation listener the opportunity to intercept the new url.
         *
         * @param url The new url
         * @return true when the url is intercepted, otherwise false
         */
        boolean interceptUrl(String url);

        /**
         * Record the current page url
         *
         * @param url The current url
         */
        void recordUrl(String url);
    }
}
