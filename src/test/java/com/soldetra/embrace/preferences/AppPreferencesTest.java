/*
 * Checks how AppPreferences derives the environment URL and host from the custom URI, builds the
 * allowed auth URI set, and counts notification and notification-activity ids.
 */
package com.soldetra.embrace.preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.*;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class AppPreferencesTest {
    private final AppPreferences prefs = new AppPreferences(RuntimeEnvironment.getApplication());

    @Test
    public void environmentUrlHostAndAuthUris() {
        // With no custom URI the URL is the empty string and the host is null.
        assertEquals("", prefs.getEnvironmentUrl());
        assertNull(prefs.getEnvironmentHost());
        prefs.setCustomEnvironmentUri("env.example:8443/app/");
        assertEquals("https://env.example:8443/app/", prefs.getEnvironmentUrl());
        assertEquals("env.example:8443", prefs.getEnvironmentHost());
        prefs.setCustomEnvironmentUri("http://env.example/app");
        assertEquals("http://env.example/app", prefs.getEnvironmentUrl());
        assertEquals("env.example", prefs.getEnvironmentHost());

        prefs.setCustomEnvironmentUri("https://env.example/");
        prefs.setEnvironmentAuthUris(Collections.singleton("https://idp.example/"));
        assertTrue(prefs.getEnvironmentAuthUris().containsAll(Arrays.asList("https://idp.example/",
                "https://env.example/Login", "https://env.example/Mobile/ResetPassword")));
        // The stored IdP prefix plus the environment-based login and reset paths come to 15
        // entries.
        assertEquals(15, prefs.getEnvironmentAuthUris().size());
    }

    @Test
    public void notificationIdsCountUpAndActivityIdsWrapAt128() {
        assertEquals(1, prefs.nextNotificationId());
        assertEquals(2, prefs.nextNotificationId());
        // Activity ids run 1 to 127, then wrap to 0 and carry on from 1.
        for (int i = 1; i < 128; i++) assertEquals(i, prefs.nextNotificationActivityId());
        assertEquals(0, prefs.nextNotificationActivityId());
        assertEquals(1, prefs.nextNotificationActivityId());
    }
}
