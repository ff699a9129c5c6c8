package com.soldetra.embrace.navigation;

/**
 * Posted when the Back button is pressed while the back button is visible.
 */
public final class ExitRequest implements NavigationRequest {
    /**
     * Carries no data; the type alone signals the exit request.
     */
    @Override
    public String toString() {
        return getClass().getName();
    }
}
