package com.soldetra.embrace.environment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.soldetra.embrace.environment.state.ConnectivityEvent;
import com.soldetra.embrace.util.ConnectivityChecker;

import org.greenrobot.eventbus.EventBus;

/**
 * Turns each connectivity broadcast into a ConnectivityEvent with the device's connected state. A
 * connection that follows a lost one is marked as reconnecting.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean connected = activeNetwork != null && activeNetwork.isConnected();

        // The checker holds the last known state; it takes the new one from this event.
        boolean wasOnline = ConnectivityChecker.getInstance(null).online;
        EventBus.getDefault().post(new ConnectivityEvent(connected, connected && !wasOnline, false));
    }
}
