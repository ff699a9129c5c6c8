/*
 * Stand-in for the Fabric SDK (not served): starts the kits that the app hands it.
 */
package io.fabric.sdk.android;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

public class Fabric {
    public static Fabric with(Context context, Crashlytics... kits) {
        for (Crashlytics kit : kits) {
            kit.start(context);
        }
        return new Fabric();
    }
}
