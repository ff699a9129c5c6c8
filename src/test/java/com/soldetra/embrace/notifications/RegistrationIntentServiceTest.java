/*
 * Checks that a Firebase token refresh starts RegistrationIntentService, and that the service
 * stores the current instance-ID token and marks it as not yet sent.
 */
package com.soldetra.embrace.notifications;

import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.soldetra.embrace.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class RegistrationIntentServiceTest extends AppTest {
    @Test
    public void tokenRefreshStoresTheNewTokenToBeSentAgain() {
        // The old token starts out marked as sent, so the assertion proves the flag is reset
        // rather than just left false.
        settings.setDeviceToken("old");
        settings.setDeviceTokenSent(true);
        Robolectric.buildService(DefaultFirebaseInstanceIdService.class).create().get().onTokenRefresh();
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), intent.getComponent().getClassName());
        // onHandleIntent is called directly with the started intent, so the work runs on the test
        // thread.
        Robolectric.buildService(RegistrationIntentService.class, intent).create().get().onHandleIntent(intent);
        assertEquals(FirebaseInstanceId.getInstance().getToken(), settings.getDeviceToken());
        assertFalse(settings.isDeviceTokenSent());
    }
}
