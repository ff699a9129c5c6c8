package com.soldetra.embrace.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import java.util.HashSet;
import java.util.Set;

import com.soldetra.embrace.branding.Branding;

public class AppPreferences {
    private final SharedPreferences prefs;
    private final Context context;

    public AppPreferences(Context context) {
        this.context = context;

        // default shared preferences
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public Branding getThemeColors() {
        int primaryColor = prefs.getInt("primaryColor", 0xFF00A3ED);
        int secondaryColor = prefs.getInt("secondaryColor", 0xFF263137);
        int tertiaryColor = prefs.getInt("tertiaryColor", 0xFF00A3ED);

        return new Branding(primaryColor, secondaryColor, tertiaryColor);
    }

    public void setThemeColors(Branding branding) {
        prefs.edit()
            .putInt("primaryColor", branding.getPrimaryColor())
            .putInt("secondaryColor", branding.getSecondaryColor())
            .putInt("tertiaryColor", branding.getTertiaryColor())
            .apply();
    }

    public void setLanguage(String language) {
        prefs.edit().putString("language", language).apply();
    }

    public void setEnvironmentAuthUris(Set<String> authUris) {
        prefs.edit().putStringSet("environmentAuthUris", authUris).apply();
    }

    public void setDeviceTokenSent(boolean isDeviceTokenSent) {
        prefs.edit().putBoolean("isDeviceTokenSent", isDeviceTokenSent).apply();
    }

    /**
     * Returns the Anti-forgery token or null when it's not set
     * @return token or null
     */
    public String getAntiForgeryToken() {
        return prefs.getString("antiForgeryToken", null);
    }

    public void setAntiForgeryToken(String antiForgeryToken) {
        prefs.edit().putString("antiForgeryToken", antiForgeryToken).apply();
    }

    public void setDeviceToken(String deviceToken) {
        prefs.edit().putString("deviceToken", deviceToken).apply();
    }

    /**
     * Returns true when the device token is sent to the server, otherwise false
     * @return true or false
     */
    public boolean isDeviceTokenSent() {
        return prefs.getBoolean("isDeviceTokenSent", false);
    }

    public String getDeviceToken() {
        return prefs.getString("deviceToken", null);
    }

    public void setCustomEnvironmentUri(String uri) {
        prefs.edit().putString("customEnvironmentUri", uri).apply();
    }

    public void setLogoutUrl(String url) {
        prefs.edit().putString("logoutUrl", url).apply();
    }

    public boolean areNotificationsEnabled() {
        return prefs.getBoolean("enableNotifications", true);
    }

    public String getEnvironmentUrl() {
        String envUrl = prefs.getString("customEnvironmentUri", null);
        if (envUrl == null) {
            // When the environment URL is null return an empty string
            return "";
        }

        // Prepend https to url when no protocol is given
        return !envUrl.contains("://") ? "https://" + envUrl : envUrl;
    }

    /**
     * Returns the environment host (without protocol and path)
     * @return host or null
     */
    public String getEnvironmentHost() {
        String envUrl = prefs.getString("customEnvironmentUri", null);
        if (envUrl == null) {
            // When the environment URL is null return null
            return envUrl;
        }

        // Strip protocol from URI
        if (envUrl.startsWith("https://")) {
            envUrl = envUrl.substring("https://".length());
        } else if (envUrl.startsWith("http://")) {
            envUrl = envUrl.substring("http://".length());
        }

        // Strip url path
        int urlPathPosition = envUrl.indexOf("/");
        if (urlPathPosition >= 0) {
            // Remove url path and we're left with the environment host (and port)
            envUrl = envUrl.substring(0, urlPathPosition);
        }

        return envUrl;
    }

    public Set<String> getEnvironmentAuthUris() {
        String url = getEnvironmentUrl();
        if (url.endsWith("/")) {
            // strip last slash from url
            url = url.substring(0, url.length() - 1);
        }

        // append authentication uris to URL
        Set<String> results = prefs.getStringSet("environmentAuthUris", new HashSet<String>());
        Set<String> authUris = new HashSet<>(results);
        authUris.add(url + "/Login");
        authUris.add(url + "/Logout");
        authUris.add(url + "/SelectIdp");
        authUris.add(url + "/ChoosePrimaryIdp");
        authUris.add(url + "/StsLogin");
        authUris.add(url + "/LostPassword");
        authUris.add(url + "/ResetPassword");
        authUris.add(url + "/Mobile/Login");
        authUris.add(url + "/Mobile/Logout");
        authUris.add(url + "/Mobile/SelectIdp");
        authUris.add(url + "/Mobile/ChoosePrimaryIdp");
        authUris.add(url + "/Mobile/StsLogin");
        authUris.add(url + "/Mobile/LostPassword");
        authUris.add(url + "/Mobile/ResetPassword");

        return authUris;
    }

    public String getVersionName() {
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    public int getVersionCode() {
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Returns a new notification id counter.
     */
    public int nextNotificationId() {
        int id = prefs.getInt("notificationId", 0);
        id++;
        prefs.edit().putInt("notificationId", id).apply();
        return id;
    }

    /**
     * Returns a new activity id counter for PendingIntents on notifications. The ids wrap around
     * at 128 and are reused.
     */
    public int nextNotificationActivityId() {
        int id = prefs.getInt("notificationActivityId", 0);
        id = ++id % 128;
        prefs.edit().putInt("notificationActivityId", id).apply();
        return id;
    }
}
