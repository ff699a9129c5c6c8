package com.soldetra.embrace.navigation;

import com.soldetra.embrace.AppMarker;

/**
 * Base interface for messages from the app to the UI that instruct
 * the navigation or user interface to update.
 */
public interface NavigationRequest extends AppMarker {}
