package com.soldetra.embrace.util;

import android.webkit.CookieManager;

import com.soldetra.embrace.preferences.AppPreferences;

public class NativeAppCookies {
    public static void setNativeAppCookie(AppPreferences prefs) {
        CookieManager cookieManager = CookieManager.getInstance();

        String name = "IsNativeApp";
        // For example, versionName 2.1 gives IsNativeApp=Android(2.1).
        String value = String.format("Android(%s)", prefs.getVersionName());
        String nativeAppCookie = String.format("%s=%s", name, value );
        String url = prefs.getEnvironmentUrl();

        // setCookie takes a single cookie; the cookies already stored for the url are kept
        cookieManager.setCookie(url, nativeAppCookie);
        // This writes the cookie store to persistent storage instead of waiting for the periodic
        // sync.
        cookieManager.flush();
    }
}
