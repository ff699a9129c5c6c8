/*
 * Supplies the shared lifecycle for the app's screens. onCreate builds the preferences object and
 * an analytics handler. onStart registers the activity and that handler on the default EventBus
 * and registers a connectivity broadcast receiver, and onStop undoes all three, so subclasses get
 * their @Subscribe events only between onStart and onStop. The environment checker is created
 * lazily from the preferences and shared with the error dialog.
 */
package com.soldetra.embrace.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.soldetra.embrace.analytics.AnalyticsEventHandler;
import com.soldetra.embrace.environment.ConnectivityReceiver;
import com.soldetra.embrace.environment.EnvironmentCheckDialog;
import com.soldetra.embrace.environment.EnvironmentChecker;
import com.soldetra.embrace.preferences.AppPreferences;

import org.greenrobot.eventbus.EventBus;

/**
 * Base for the app's activities: registers for events and listens for connectivity changes
 */
public abstract class BaseActivity extends Activity implements EnvironmentCheckDialog.RetryListener {
    protected AppPreferences settings;

    private EnvironmentChecker environmentController;
    private EnvironmentCheckDialog environmentFragment;

    protected ConnectivityReceiver connectivityReceiver;

    private AnalyticsEventHandler eventListener;

    /**
     * Created on first use because it is built from settings, which is set only in onCreate; a
     * call before onCreate would hand the checker null preferences.
     */
    protected EnvironmentChecker getEnvironmentController() {
        if (environmentController == null) {
            environmentController = new EnvironmentChecker(settings);
        }
        return environmentController;
    }

    /**
     * The dialog reuses this activity's checker and reports a retry back to onRetry here.
     */
    protected void showEnvironmentDialog() {
        environmentFragment = EnvironmentCheckDialog.newInstance();
        environmentFragment.setChecker(getEnvironmentController());
        environmentFragment.show(getFragmentManager(), "EnvironmentFragment");
        environmentFragment.setListener(this);
    }

    /**
     * A retry sends the user back to onboarding to enter the environment URL again, and finish
     * keeps back navigation from returning to this screen.
     */
    @Override
    public void onRetry() {
        startActivity(new Intent(this, OnboardActivity.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        settings = new AppPreferences(this);
        eventListener = new AnalyticsEventHandler(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // EventBus rejects a subscriber with no @Subscribe methods, so each subclass must declare
        // at least one.
        EventBus.getDefault().register(this);
        EventBus.getDefault().register(eventListener);

        // Handle changes in connectivity
        connectivityReceiver = new ConnectivityReceiver();
        // A new receiver is made on every start to pair with the unregisterReceiver call in
        // onStop.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, intentFilter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().unregister(eventListener);
        unregisterReceiver(connectivityReceiver);
    }

}
