package com.soldetra.embrace.webview.message;

/**
 * Indicates that the web view received an SSL error.
 */
public class SslErrorMessage implements Message {

    /**
     * Carries no error details; subscribers learn only that an error occurred.
     */
    @Override
    public String toString() {
        return String.format("%s", getClass().getName());
    }
}
