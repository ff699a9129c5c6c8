/*
 * Collects and validates the environment URL. Tapping backButton while online with a trimmed input
 * that matches Patterns.WEB_URL marks the form busy, unregisters push from any previous
 * environment, stores the URL and starts a compatibility check, whose outcome comes back as bus
 * events. A CompatibleEvent opens the login screen, while error and incompatible events clear the
 * busy state and put a message in the view model. nextButton and the skip extra move the flipper
 * past the introduction.
 */
package com.soldetra.embrace.activities;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.FrameLayout;

import com.soldetra.embrace.R;
import com.soldetra.embrace.binding.OnboardingBindingBase;
import com.soldetra.embrace.environment.state.CompatibleEvent;
import com.soldetra.embrace.environment.state.ConnectivityEvent;
import com.soldetra.embrace.environment.state.EnvironmentErrorEvent;
import com.soldetra.embrace.environment.state.IncompatibleEvent;
import com.soldetra.embrace.model.ObservableCredentials;
import com.soldetra.embrace.util.ConnectivityChecker;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shows the onboarding flow, where users enter their environment URL
 * Can also be displayed if the user wants to change their custom environment URL
 */
public class OnboardActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {

    /**
     * The binding displays the view model, which holds the URL input, busy state and error text.
     */
    OnboardingBindingBase binding;
    ObservableCredentials viewModel;

    /**
     * Shows the "No Internet" overlay notification
     */
    private void showNoInternetOverlay() {
        FrameLayout overlay = findViewById(R.id.no_internet_overlay_onboard);
        overlay.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // backButton serves as the submit action for the URL form.
        if (v == binding.backButton) {
            if (ConnectivityChecker.getInstance(OnboardActivity.this).online) {
                String url = viewModel.getUsername().trim();

                if (Patterns.WEB_URL.matcher(url).matches()) {
                    viewModel.setBusy(true);
                    if (!settings.getEnvironmentUrl().isEmpty()) {
                        // Deregister from the old environment
                        getEnvironmentController().unregisterGcm(settings.getDeviceToken());
                    }
                    settings.setCustomEnvironmentUri(url);
                    getEnvironmentController().checkEnvironment(true);
                } else {
                    // An invalid URL reuses the error event, which this activity receives itself
                    // and turns into the envInvalid message. Input of only spaces still gets the
                    // message, because the handler tests the untrimmed length.
                    EventBus.getDefault().post(new EnvironmentErrorEvent(true));
                }
            } else {
                // The overlay is hidden again only by a connected ConnectivityEvent.
                showNoInternetOverlay();
            }
        }
        if (v == binding.nextButton) {
            binding.flipper.showNext();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboard);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_onboard);
        viewModel = new ObservableCredentials();
        // The field is prefilled with the stored URL, so a user changing environments edits the
        // current value.
        viewModel.setUsername(settings.getEnvironmentUrl());
        binding.setViewModel(viewModel);
        binding.nextButton.setOnClickListener(this);
        binding.backButton.setOnClickListener(this);
        binding.urlInput.setOnFocusChangeListener(this);

        // MainActivity.showSettings sets this extra to open directly at the URL page.
        if (getIntent().getBooleanExtra("EXTRA_SKIP_INTRODUCTION", false)) {
            binding.flipper.showNext();
        }
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEnvironmentStateCompatible(CompatibleEvent message) {
        // The trimmed input is stored again before MainActivity opens, because MainActivity loads
        // its login page from this setting.
        settings.setCustomEnvironmentUri(viewModel.getUsername().trim());
        // Start the main activity, which shows the login page
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEnvironmentStateConnectivityChanged(ConnectivityEvent message) {
        FrameLayout overlay = findViewById(R.id.no_internet_overlay_onboard);
        if (message.isConnected()) {
            overlay.setVisibility(View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEnvironmentStateErrorMessage(EnvironmentErrorEvent message) {
        String envValue = viewModel.getUsername();

        // With an empty field, neither the busy state nor the error text is changed.
        if (envValue.length() > 0) {
            viewModel.setBusy(false);
            viewModel.setError(getResources().getString(R.string.envInvalid));
        }
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEnvironmentStateIncompatible(IncompatibleEvent message) {
        viewModel.setBusy(false);
        String msg = message.reason;

        // Lowercasing makes the check case-insensitive. A reason of "Incompatible" gives
        // envIncompatible, while null or any other text gives envNotSupported.
        if (msg != null) {
            msg = msg.toLowerCase();
        }

        if (msg != null && msg.equals("incompatible")) {
            viewModel.setError(getResources().getString(R.string.envIncompatible));
        } else {
            viewModel.setError(getResources().getString(R.string.envNotSupported));
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Leaving the URL field clears any shown error; gaining focus leaves it as it is.
        if (!hasFocus) {
            viewModel.setError("");
        }
    }

    /**
     * Only defers to BaseActivity, which does the bus and receiver registration.
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

}
