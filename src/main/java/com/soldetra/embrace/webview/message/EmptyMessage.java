package com.soldetra.embrace.webview.message;

/**
 * Message used if there is no specific data to share for a certain message.
 */
public class EmptyMessage implements Message {
    /**
     * Has no fields, so the class name alone identifies the message.
     */
    @Override
    public String toString() {
        return getClass().getName();
    }
}
