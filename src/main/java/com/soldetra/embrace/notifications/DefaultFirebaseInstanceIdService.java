/*
 * When Firebase refreshes the instance token, starts RegistrationIntentService so the new token is
 * stored and marked unsent.
 */
package com.soldetra.embrace.notifications;

import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class DefaultFirebaseInstanceIdService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        Intent intent = new Intent(this, RegistrationIntentService.class);
        this.startService(intent);
    }
}
