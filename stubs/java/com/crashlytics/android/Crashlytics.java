/*
 * Stand-in for Crashlytics crash reporting (not served): once started, every uncaught exception is
 * written to the log under the tag "Crashlytics" before the previous handler runs.
 */
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

public class Crashlytics implements Thread.UncaughtExceptionHandler {
    private Thread.UncaughtExceptionHandler previous;

    public void start(Context context) {
        previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Log.e("Crashlytics", "Crash in " + thread.getName(), throwable);
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
