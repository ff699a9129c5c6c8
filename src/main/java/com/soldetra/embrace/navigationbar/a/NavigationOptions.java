package com.soldetra.embrace.navigationbar.a;

import com.soldetra.embrace.navigationbar.b.NavigationMenu;

/**
 * startIndex is stored as given; nothing here checks it against the menu's item count.
 */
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
