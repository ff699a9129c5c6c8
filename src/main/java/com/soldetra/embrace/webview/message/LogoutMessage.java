package com.soldetra.embrace.webview.message;

/**
 * Message to indicate the user has logged out.
 */
public class LogoutMessage implements Message {
    /**
     * Comes from the logoutUrl field of a logoutMessage sent through JsBridge.
     */
    public final String logoutUrl;

    public LogoutMessage(String logoutUrl) {
        this.logoutUrl = logoutUrl;
    }

    @Override
    public String toString() {
        return String.format("%s: logoutUrl: %s", getClass().getName(), logoutUrl);
    }
}
