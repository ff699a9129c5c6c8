/*
 * Wraps a DownloadManager request so it can travel as a Message; toString prints the class name
 * and the request.
 */
package com.soldetra.embrace.webview.message;

import android.app.DownloadManager;

/**
 * Request to download something from the internet.
 */
public class DownloadRequestMessage implements Message {
    public final DownloadManager.Request request;

    public DownloadRequestMessage(DownloadManager.Request request) {
        this.request = request;
    }

    @Override
    public String toString() {
        return String.format("%s: request: %s", getClass().getName(), request);
    }
}
