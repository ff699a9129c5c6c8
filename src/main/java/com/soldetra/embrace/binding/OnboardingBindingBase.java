/*
 * Holds the onboarding layout's public views, among them the url field, the view flipper and the
 * back and next buttons, along with the ObservableCredentials view model, and leaves setViewModel
 * to a subclass. The constructor forwards the binding component, root and local field count to
 * ViewDataBinding and stores each view as given.
 */
package com.soldetra.embrace.binding;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.soldetra.embrace.model.ObservableCredentials;

public abstract class OnboardingBindingBase extends ViewDataBinding {
    public final EditText urlInput;
    public final TextView labelUrl;
    public final FrameLayout noInternetOverlay;
    public final ViewFlipper flipper;
    public final Button backButton;
    public final Button nextButton;
    /**
     * Read by the subclass on each bind and by its text watcher; null until setViewModel is
     * called.
     */
    protected ObservableCredentials mViewModel;

    protected OnboardingBindingBase(android.databinding.DataBindingComponent _bindingComponent, View _root, int _localFieldCount
        , EditText urlInput
        , TextView labelUrl
        , FrameLayout noInternetOverlay
        , ViewFlipper flipper
        , Button backButton
        , Button nextButton
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.urlInput = urlInput;
        this.labelUrl = labelUrl;
        this.noInternetOverlay = noInternetOverlay;
        this.flipper = flipper;
        this.backButton = backButton;
        this.nextButton = nextButton;
    }

    public abstract void setViewModel(ObservableCredentials viewModel);
}
