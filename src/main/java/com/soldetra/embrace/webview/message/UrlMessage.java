/*
 * Carries one url string, set directly through its public mutable field.
 */
package com.soldetra.embrace.webview.message;

public class UrlMessage implements Message {
    public String url;

    @Override
    public String toString() {
        return String.format("%s: url: %s", getClass().getName(), url);
    }
}
