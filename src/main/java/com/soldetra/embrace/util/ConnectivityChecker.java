/*
 * Keeps a single process-wide online flag fed by two sources: a one-time TCP reachability probe
 * and ConnectivityEvent posts on the default EventBus, handled on the main thread. getInstance
 * creates the instance, starts the probe when given an Activity and registers for events, all on
 * the first call only; later calls return the same object and ignore their argument. The flag
 * starts false and holds whichever result arrived last.
 */
package com.soldetra.embrace.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

import com.soldetra.embrace.environment.state.ConnectivityEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConnectivityChecker {

    public boolean online;
    private static ConnectivityChecker instance;

    private ConnectivityChecker() {
    }

    public static synchronized ConnectivityChecker getInstance(Activity activityContext) {
        if(instance == null) {
            instance = new ConnectivityChecker();

            if(activityContext != null) {
                instance.startConnectivityProbe(activityContext);
            }
            EventBus.getDefault().register(instance);
        }
        return instance;
    }

    private void startConnectivityProbe(Activity activity) {
        ConnectivityManager cm =
                (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // The probe runs only when the system reports a network connected or connecting; otherwise
        // online keeps its value.
        if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
            new ConnectivityProbeTask().execute();
        }
    }

    // Checks real reachability by opening a TCP connection to a public DNS server
    private class ConnectivityProbeTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            try (Socket sock = new Socket()) {
                // The setting embrace.probe (host:port) points the probe at another host.
                String[] probe = System.getProperty("embrace.probe", "8.8.8.8:53").split(":");
                SocketAddress sockaddr = new InetSocketAddress(probe[0], Integer.parseInt(probe[1]));

                sock.connect(sockaddr, 1500);
                return true;
            } catch (IOException e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean online) {
            ConnectivityChecker.this.online = online;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEnvironmentStateConnectivityChanged(ConnectivityEvent event) {
            this.online = event.isConnected();
    }
}
