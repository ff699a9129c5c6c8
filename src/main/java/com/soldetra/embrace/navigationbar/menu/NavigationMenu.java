/*
 * Builds a fixed-size array of navigation items from a JSON array of objects with text, icon and
 * url keys, giving each item its array position as index.
 */
package com.soldetra.embrace.navigationbar.menu;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NavigationMenu {
    private final NavigationItem[] items;

    private NavigationMenu(NavigationItem[] items) {
        this.items = items;
    }

    /**
     * Returns the backing array itself, so changes to its slots are seen by this menu.
     */
    public NavigationItem[] getItems() {
        return items;
    }

    public static NavigationMenu fromJson(JSONArray jsonItems) {
        NavigationItem[] items = new NavigationItem[jsonItems.length()];

        try {
            for (int i = 0; i < jsonItems.length(); i++) {
                JSONObject jsonItem = jsonItems.getJSONObject(i);
                String text = jsonItem.getString("text");
                String icon = jsonItem.getString("icon");
                String url = jsonItem.getString("url");
                // Index i matches the slot, so the third JSON entry becomes the item with index 2.
                items[i] = new NavigationItem(text, icon, url, i);
            }
        } catch (JSONException e) {
            // Parsing stops at the first malformed entry; the remaining slots stay null.
        }

        return new NavigationMenu(items);
    }
}
