/*
 * Section item holding a single navigation item in a final public field; toString prints the class
 * name and the item.
 */
package com.soldetra.embrace.navigationbar.event;

import com.soldetra.embrace.navigationbar.menu.NavigationItem;

public final class MenuItemSection implements SectionItem {
    public final NavigationItem item;

    public MenuItemSection(NavigationItem item) {
        this.item = item;
    }

    public String toString() {
        return String.format("%s: section: %s", getClass().getName(), item);
    }
}
