package com.soldetra.embrace.webview.message;

/**
 * Message carrying the anti forgery token for the user.
 */
public class AntiForgeryTokenMessage implements Message {
    /**
     * Set from the "token" string of a setAntiForgeryToken message sent through JsBridge.
     */
    public final String token;

    public AntiForgeryTokenMessage(String antiForgeryToken) {
        this.token = antiForgeryToken;
    }

    @Override
    public String toString() {
        return String.format("%s: antiForgeryToken: %s", getClass().getName(), token);
    }
}
