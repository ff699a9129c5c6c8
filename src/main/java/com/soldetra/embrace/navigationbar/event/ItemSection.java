/*
 * Section item that wraps one navigation item in a public final field and names it in toString.
 */
package com.soldetra.embrace.navigationbar.event;

import com.soldetra.embrace.navigationbar.menu.NavigationItem;

public final class ItemSection implements SectionItem {
    public final NavigationItem item;

    public ItemSection(NavigationItem item) {
        this.item = item;
    }

    public String toString() {
        return String.format("%s: section: %s", getClass().getName(), item);
    }
}
