package com.soldetra.embrace.navigation;

import android.webkit.WebView;

/**
 * Tells whether the page in the given webview has history to go back to.
 */
public final class BackButtonVisibilityEvent implements NavigationRequest {
    public final boolean visible;
    public final WebView webView;

    public BackButtonVisibilityEvent(boolean visible, WebView webView) {
        this.visible = visible;
        this.webView = webView;
    }

    @Override
    public String toString() {
        return String.format("%s: visible: %s", getClass().getName(), visible);
    }
}
