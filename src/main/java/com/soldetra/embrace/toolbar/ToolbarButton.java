/*
 * Describes one toolbar button as a command, an action and a payload string parsed from JSON; a
 * missing object or key yields the shared default button.
 */
package com.soldetra.embrace.toolbar;

import org.json.JSONException;
import org.json.JSONObject;

public class ToolbarButton {
    public static final ToolbarButton defaultButton = new ToolbarButton(ButtonCommand.None, ButtonAction.None, "");

    public final ButtonCommand command;
    public final ButtonAction action;
    public final String payload;

    private ToolbarButton(ButtonCommand command, ButtonAction action, String payload) {
        this.command = command;
        this.action = action;
        this.payload = payload;
    }

    /**
     * Example: {"command":"search","action":"GotoUrl","payload":"/x"} gives Search, GotoUrl and
     * "/x"; a null object or a missing key returns defaultButton, while an unrecognised name
     * leaves that field null.
     */
    public static ToolbarButton parse(JSONObject json) {
        if (json == null)
            return defaultButton;

        try {
            ButtonCommand command = ButtonCommand.fromName(json.getString("command"));
            ButtonAction action = ButtonAction.fromName(json.getString("action"));
            String payload = json.getString("payload");

            return new ToolbarButton(command, action, payload);
        }
        catch (JSONException exception) {
            return defaultButton;
        }
    }

    @Override
    public String toString() {
        return String.format("%s: type: %s, method: %s, payload: %s", getClass(), command, action, payload);
    }
}
