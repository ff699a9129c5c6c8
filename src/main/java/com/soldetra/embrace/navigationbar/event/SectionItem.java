package com.soldetra.embrace.navigationbar.event;

import com.soldetra.embrace.AppMarker;

/**
 * Marker interface for the navigation bar's section items.
 */
public interface SectionItem extends AppMarker {
}
