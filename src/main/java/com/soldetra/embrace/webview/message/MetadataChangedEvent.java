package com.soldetra.embrace.webview.message;

import android.webkit.WebView;

import com.soldetra.embrace.toolbar.ButtonBar;

/**
 * The action bar buttons that the page in the given webview asked for.
 */
public class MetadataChangedEvent implements Message {
    public final ButtonBar metadata;
    public final WebView webView;

    public MetadataChangedEvent(ButtonBar metadata, WebView webView) {
        this.metadata = metadata;
        this.webView = webView;
    }

    @Override
    public String toString() {
        return String.format("%s: metadata: %s", getClass().getName(), metadata);
    }
}
