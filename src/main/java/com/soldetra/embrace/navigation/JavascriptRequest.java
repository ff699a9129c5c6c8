package com.soldetra.embrace.navigation;

/**
 * Instructs the active webview to execute the specified javascript.
 */
public final class JavascriptRequest implements NavigationRequest {
    /**
     * Posted on the event bus; DashboardActivity runs this script in the webview of the currently
     * selected tab.
     */
    public final String script;

    /**
     * Initialize a new instance of JavascriptRequest.
     * @param script The javascript to execute in the active webview.
     */
    public JavascriptRequest(String script) {
        this.script = script;
    }

    @Override
    public String toString() {
        return String.format("%s: javascript: %s", getClass().getName(), script);
    }
}
