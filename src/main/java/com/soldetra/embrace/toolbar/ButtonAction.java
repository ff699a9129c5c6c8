/*
 * Maps action names to constants ignoring case: the static block keys each constant by its
 * lowercased name, and fromName returns null for an unknown name.
 */
package com.soldetra.embrace.toolbar;

import java.util.HashMap;
import java.util.Map;

public enum ButtonAction {
    None,
    GotoUrl,
    CallMethod;

    private static Map<String, ButtonAction> actionsByName = new HashMap<>();

    static {
        for(ButtonAction action : values()) {
            actionsByName.put(action.name().toLowerCase(), action);
        }
    }

    public static ButtonAction fromName(String name) {
        return actionsByName.get(name.toLowerCase());
    }
}
