/*
 * Immutable event that records whether the app was started from a push notification.
 * AnalyticsEventHandler logs it as start_trigger "push" or "normal".
 */
package com.soldetra.embrace.analytics.events;

public class AppStartEvent {
    public final boolean isNotification;

    public AppStartEvent(boolean isNotification) {
        this.isNotification = isNotification;
    }

    @Override
    public String toString() {
        return String.format("%s: isNotification: %s", getClass().getName(), isNotification);
    }
}
