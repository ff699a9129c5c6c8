/*
 * Immutable event naming the webview that began a load and the uri being loaded; toString prints
 * the class name and uri.
 */
package com.soldetra.embrace.webview.message;

import android.net.Uri;
import android.webkit.WebView;

/**
 * The given webview started loading the uri.
 */
public class PageLoadStartEvent implements Message {
    public final Uri uri;
    public final WebView webView;

    public PageLoadStartEvent(Uri uri, WebView webView) {
        this.uri = uri;
        this.webView = webView;
    }

    @Override
    public String toString() {
        return String.format("%s: uri: %s", getClass().getName(), uri);
    }
}
