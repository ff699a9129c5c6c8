/*
 * Stand-in for Google Play services (a device service): the result codes that the app checks.
 */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
