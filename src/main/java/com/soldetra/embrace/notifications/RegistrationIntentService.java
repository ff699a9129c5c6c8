/*
 * Stores the current Firebase device token in preferences. When it differs from the stored one, or
 * none was stored, it clears the sent flag so the token is treated as not yet delivered.
 */
package com.soldetra.embrace.notifications;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.soldetra.embrace.preferences.AppPreferences;
import com.google.firebase.iid.FirebaseInstanceId;

public class RegistrationIntentService extends IntentService {

    public RegistrationIntentService() {
        super("RegIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AppPreferences preferences = new AppPreferences(this);
        try {
            String oldToken = preferences.getDeviceToken();

            String token = FirebaseInstanceId.getInstance().getToken();

            if (oldToken == null || !oldToken.equals(token)) {
                preferences.setDeviceToken(token);
                preferences.setDeviceTokenSent(false);
            }
        } catch (Exception e) {
            // Failures are only logged at debug level, and the service ends without retrying.
            Log.d("RegIntentService", e.getMessage());
        }
    }
}
