/*
 * Starts Crashlytics crash reporting through Fabric when the application process is created.
 */
package com.soldetra.embrace;

import android.app.Application;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public class EmbraceApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		Fabric.with(this, new Crashlytics());
	}
}
