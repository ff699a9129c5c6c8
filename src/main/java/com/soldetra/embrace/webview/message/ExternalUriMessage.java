package com.soldetra.embrace.webview.message;

import android.net.Uri;

/**
 * Message to navigate away from the app and to an external app showing the given uri.
 */
public class ExternalUriMessage implements Message {
    /**
     * Posted by NavigationWebViewClient for links whose scheme is neither http nor https.
     */
    public final Uri uri;

    public ExternalUriMessage(Uri externalUri) {
        this.uri = externalUri;
    }

    @Override
    public String toString() {
        return String.format("%s: uri: %s", getClass().getName(), uri.toString());
    }
}
