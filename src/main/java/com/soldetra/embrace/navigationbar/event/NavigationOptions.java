/*
 * Section item carrying a parsed navigation menu together with a start index, both final and
 * public; toString prints the class name, the menu and the index.
 */
package com.soldetra.embrace.navigationbar.event;

import com.soldetra.embrace.navigationbar.menu.NavigationMenu;

public final class NavigationOptions implements SectionItem {
    public final NavigationMenu options;
    public final int startIndex;

    public NavigationOptions(NavigationMenu options, int startIndex) {
        this.options = options;
        this.startIndex = startIndex;
    }

    public String toString() {
        return String.format("%s: options: %s, startIndex: %s", getClass().getName(), options, startIndex);
    }
}
