package com.soldetra.embrace.webview.message;

import com.soldetra.embrace.AppMarker;

/**
 * Marker interface to indicate messages which can occur when the application is used.
 */
public interface Message extends AppMarker { }
