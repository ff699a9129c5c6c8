package com.soldetra.embrace.webview.message;

import android.webkit.WebView;

/**
 * The title of the page in the given webview; url titles arrive as an empty string.
 */
public class PageTitleEvent implements Message {
    public final String title;
    public final WebView webView;

    public PageTitleEvent(String title, WebView webView) {
        this.title = title;
        this.webView = webView;
    }

    @Override
    public String toString() {
        return String.format("%s: title: %s", getClass().getName(), title);
    }
}
