package com.soldetra.embrace.navigation;

import android.net.Uri;

/**
 * Instructs the active webview to navigate to the specified Uri.
 */
public final class UriRequest implements NavigationRequest {
    /**
     * DashboardActivity resolves relative uris against the configured base url before loading
     * them.
     */
    public final Uri uri;

    /**
     * Initialize a new instance of UriRequest.
     * @param uri The uri that the active webview should navigate to.
     */
    public UriRequest(Uri uri) { this.uri = uri; }

    /**
     * Requires a non-null uri, since uri.toString() is called directly.
     */
    @Override
    public String toString() { return String.format("%s: uri: %s", getClass().getName(), uri.toString()); }
}
