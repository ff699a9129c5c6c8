/*
 * Holds the toolbar buttons for a page, built directly or by parsing a JSON object's "buttons"
 * array with ToolbarButton.parse for each entry.
 */
package com.soldetra.embrace.toolbar;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ButtonBar {
    /**
     * Holds one default button, unlike the no-argument constructor, which holds none.
     */
    public static final ButtonBar EMPTY = new ButtonBar(new ToolbarButton[] { ToolbarButton.defaultButton });
    public final ToolbarButton[] buttons;

    public ButtonBar() {
        this(new ToolbarButton[0]);
    }

    public ButtonBar(ToolbarButton[] buttons) {
        this.buttons = buttons;
    }

    /**
     * Throws JSONException if "buttons" is missing or an entry is not an object; bad fields inside
     * an entry become the default button.
     */
    public static ButtonBar parse(JSONObject json) throws JSONException {
        JSONArray jsonButtons = json.getJSONArray("buttons");
        ToolbarButton[] buttons = new ToolbarButton[jsonButtons.length()];

        for (int index = 0; index < jsonButtons.length(); index++) {
            buttons[index] = ToolbarButton.parse(jsonButtons.getJSONObject(index));
        }

        return new ButtonBar(buttons);
    }

    @Override
    public String toString() {
        return String.format("%s: buttons: %s", getClass().getName(), TextUtils.join(", ", buttons));
    }
}
