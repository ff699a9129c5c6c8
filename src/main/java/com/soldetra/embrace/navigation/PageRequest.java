package com.soldetra.embrace.navigation;

import com.soldetra.embrace.AppMarker;
import com.soldetra.embrace.toolbar.ButtonBar;

/**
 * Carries the title, url, back button visibility and toolbar buttons for one page.
 */
public class PageRequest implements AppMarker {
    public final String title;
    public final String url;
    public final boolean backButtonVisible;
    public final ButtonBar options;

    public PageRequest(String title, boolean back, ButtonBar options, String url) {
        this.title = title;
        this.backButtonVisible = back;
        this.options = options;
        this.url = url;
    }

    @Override
    public String toString() {
        // The url is not included in this text.
        return String.format("%s: title: %s, backButtonVisible: %s, options: %s", getClass().getName(), title, backButtonVisible, options);
    }
}
