package com.soldetra.embrace.webview.message;

import android.net.Uri;

/**
 * Message to navigate the web view to a certain URI.
 */
public class NavigateUriMessage implements Message {
    /**
     * Posted for http(s) links on the configured server that are not auth pages.
     */
    public final Uri uri;

    public NavigateUriMessage(Uri uri) {
        this.uri = uri;
    }

    @Override
    public String toString() {
        return String.format("%s: uri: %s", getClass().getName(), uri);
    }
}
