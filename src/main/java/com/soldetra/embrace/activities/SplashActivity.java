/*
 * Picks the first screen from the stored environment URL and the checker's events. On each resume
 * while online it tests the URL: a value that is not an http or https URL goes straight to
 * onboarding, otherwise the checker runs a compatibility check. A CompatibleEvent then requests
 * user info, and the state events route to the dashboard, the login screen or onboarding; an error
 * event shows the environment dialog, whose retry leads to onboarding. One flag per destination
 * stops repeated events from starting the same screen twice.
 */
package com.soldetra.embrace.activities;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.soldetra.embrace.R;
import com.soldetra.embrace.analytics.events.AppStartEvent;
import com.soldetra.embrace.environment.EnvironmentState;
import com.soldetra.embrace.environment.state.CompatibleEvent;
import com.soldetra.embrace.environment.state.ConnectivityEvent;
import com.soldetra.embrace.environment.state.EnvironmentErrorEvent;
import com.soldetra.embrace.environment.state.EnvironmentStateEvent;
import com.soldetra.embrace.environment.state.NotSetEvent;
import com.soldetra.embrace.environment.state.ReadyEvent;
import com.soldetra.embrace.environment.state.UnauthenticatedEvent;
import com.soldetra.embrace.util.ConnectivityChecker;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Startup screen that redirects users depending on the environment state
 */
public class SplashActivity extends BaseActivity {

    private TextView versionText;
    private boolean onboardingStarted;
    private boolean mainStarted;
    private boolean dashboardStarted;

    /**
     * Shows the "No Internet" overlay notification
     */
    private void showNoInternetOverlay() {
        FrameLayout overlay = findViewById(R.id.no_internet_overlay);
        overlay.setVisibility(View.VISIBLE);
    }

    /**
     * Checks if a custom environment URL is set
     */
    private void checkServerUrl() {
        // If no custom URL has been set
        String environmentUrl = settings.getEnvironmentUrl();
        // Example: a stored value without a scheme fails both tests and opens onboarding, while
        // one starting with https passes and calls checkEnvironment(false).
        if (!URLUtil.isHttpUrl(environmentUrl) && !URLUtil.isHttpsUrl(environmentUrl)) {
            // Send user to the Onboard activity
            if (!onboardingStarted) {
                onboardingStarted = true;
                Intent intent = new Intent(this, OnboardActivity.class);
                startActivity(intent);
                finish();
            }
        } else {
            // Check compatibility as usual
            getEnvironmentController().checkEnvironment(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent returnIntent) {
        super.onActivityResult(requestCode, resultCode, returnIntent);

        // Request code 1 runs the compatibility check again on return, whatever the result code.
        switch(requestCode) {
            case (1):
                getEnvironmentController().checkEnvironment(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mainStarted = false;
        dashboardStarted = false;
        onboardingStarted = false;

        setContentView(R.layout.activity_splash);

        versionText = findViewById(R.id.version_text);
        // The preference's version name stays on screen only if the package lookup fails;
        // otherwise it is replaced by the versionString format filled with the package's
        // versionName and versionCode.
        versionText.setText(settings.getVersionName());

        // Show the version and build numbers
        PackageInfo info;
        try {
            info = getPackageManager().getPackageInfo(getPackageName(), 0);

            String versionString = String.format(getResources().getString(R.string.versionString), info.versionName, Integer.toString(info.versionCode));
            versionText.setText(versionString);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEnvironmentStateChanged(EnvironmentStateEvent event) {
        Intent intent;
        // AUTHENTICATED and READY lead to the dashboard, and INCOMPATIBLE, NOT_SET and UNKNOWN
        // lead to onboarding. Any other state is ignored, and each branch returns early if its
        // screen was already started.
        if (event.state == EnvironmentState.AUTHENTICATED || event.state == EnvironmentState.READY) {
            if (dashboardStarted) {
                return;
            }
            dashboardStarted = true;
            intent = new Intent(this, DashboardActivity.class);
        } else if (event.state == EnvironmentState.INCOMPATIBLE || event.state == EnvironmentState.NOT_SET || event.state == EnvironmentState.UNKNOWN) {
            if (onboardingStarted) {
                return;
            }
            onboardingStarted = true;
            intent = new Intent(this, OnboardActivity.class);
        } else {
            return;
        }
        startActivity(intent);
        finish();
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEnvironmentStateCompatible(CompatibleEvent event) {
        // Runs on the posting thread and only hands off to the checker.
        getEnvironmentController().fetchUserInfo();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEnvironmentStateConnectivityChanged(ConnectivityEvent event) {
        // Events flagged as raised during a compatibility check are ignored here, so neither the
        // overlay nor checkServerUrl reacts to them.
        if (event.isCheckingCompatibility()) {
            return;
        }
        FrameLayout overlay = findViewById(R.id.no_internet_overlay);
        if (event.isConnected()) {
            // Regaining the connection runs the URL check that onResume skipped while offline.
            checkServerUrl();
            overlay.setVisibility(View.GONE);
        } else {
            showNoInternetOverlay();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEnvironmentStateErrorMessage(EnvironmentErrorEvent event) {
        // A retry in this dialog goes through BaseActivity.onRetry to onboarding.
        showEnvironmentDialog();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEnvironmentStateNotSetMessage(NotSetEvent event) {
        if (!onboardingStarted) {
            onboardingStarted = true;
            Intent newIntent = new Intent(this, OnboardActivity.class);
            startActivity(newIntent);
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEnvironmentStateReady(ReadyEvent event) {
        // Ready and unauthenticated both lead to MainActivity and share one flag. READY arriving
        // through EnvironmentStateEvent goes to the dashboard instead.
        if (!mainStarted) {
            mainStarted = true;
            Intent newIntent = new Intent(this, MainActivity.class);
            startActivity(newIntent);
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEnvironmentStateUnauthenticated(UnauthenticatedEvent event) {
        if (!mainStarted) {
            mainStarted = true;
            Intent newIntent = new Intent(this, MainActivity.class);
            startActivity(newIntent);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including returns from other screens, so the check can repeat.
        // While offline only the overlay is shown, and a connected event resumes the flow.
        if (ConnectivityChecker.getInstance(this).online) {
            checkServerUrl();
        } else {
            showNoInternetOverlay();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Posted after super.onStart, so this activity and BaseActivity's analytics handler are
        // already registered on the bus.
        EventBus.getDefault().post(new AppStartEvent(false));
    }

}
