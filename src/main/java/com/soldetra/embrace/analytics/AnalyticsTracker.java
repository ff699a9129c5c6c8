/*
 * Thin fluent wrapper over FirebaseAnalytics. Each method forwards one call to the shared instance
 * for the given Context and returns the tracker itself, so a property can be set and an event
 * logged in one chained expression.
 */
package com.soldetra.embrace.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsTracker {

    private FirebaseAnalytics firebaseAnalytics;

    public AnalyticsTracker(Context context) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    public AnalyticsTracker trackScreen(Activity activity, final String name) {
        firebaseAnalytics.setCurrentScreen(activity, name, null);
        return this;
    }

    public AnalyticsTracker trackEvent(String eventName, Bundle params) {
        firebaseAnalytics.logEvent(eventName, params);
        return this;
    }

    public AnalyticsTracker setProperty(String key, String value) {
        firebaseAnalytics.setUserProperty(key, value);
        return this;
    }
}
