/*
 * Lists toolbar button commands and looks them up by name ignoring case; fromName returns null for
 * an unknown name and throws on a null one.
 */
package com.soldetra.embrace.toolbar;

import java.util.HashMap;
import java.util.Map;

public enum ButtonCommand {
    None,
    Search,
    Add,
    Comment,
    Options,
    NoComment,
    Edit,
    Info;

    private static Map<String, ButtonCommand> commandsByName = new HashMap<>();

    static {
        for(ButtonCommand command : values()) {
            commandsByName.put(command.name().toLowerCase(), command);
        }
    }

    public static ButtonCommand fromName(String name) {
        return commandsByName.get(name.toLowerCase());
    }
}
