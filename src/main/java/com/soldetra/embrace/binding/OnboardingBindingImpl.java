/*
 * Binds an ObservableCredentials view model to the onboarding layout in both directions. isValid()
 * enables and shows the back button; isBusy() disables the url field, shows the progress bar and
 * hides the status text; getError() fills the status text and getUsername() fills the url field,
 * while edits to that field flow back through urlWatcher into setUsername. A bit mask records
 * which of these are stale, and executeBindings takes and clears it under the lock, then refreshes
 * only the views whose masks it touches; a null view model binds as false and null values.
 */
package com.soldetra.embrace.binding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.soldetra.embrace.R;
import com.soldetra.embrace.model.ObservableCredentials;

public class OnboardingBindingImpl extends OnboardingBindingBase  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps ids to slots 5 to 8 of the array mapBindings fills; slots 0 to 4 are the views whose
     * tags the constructor clears.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.onboarding_flipper, 5);
        sViewsWithIds.put(R.id.onboarding_welcome_next, 6);
        sViewsWithIds.put(R.id.label_url, 7);
        sViewsWithIds.put(R.id.no_internet_overlay_onboard, 8);
    }
    // views
    private final LinearLayout rootLayout;
    private final ProgressBar progressBar;
    private final TextView statusText;
    // Inverse Binding Event Handlers
    private android.databinding.InverseBindingListener urlWatcher = new android.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Pushes the edited text of urlInput back into viewModel.username
            String text = android.databinding.adapters.TextViewBindingAdapter.getTextString(urlInput);
            ObservableCredentials viewModel = mViewModel;
            if (viewModel != null) {
                viewModel.setUsername(text);
            }
        }
    };
    /**
     * Bits: 0x1 for a new view model or field id 0, 0x2 and 0x8 for field id 7, 0x4 for field id
     * 6, 0x10 for field id 1, 0x20 for field id 2, 0x40 for a full rebind. Starting at -1 keeps
     * hasPendingBindings true until the first pass.
     */
    private long dirtyFlags = -1L;
    public OnboardingBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root) {
        // Nine slots, indices 0 to 8, as cast in the private constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private OnboardingBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , (EditText) bindings[1]
            , (TextView) bindings[7]
            , (FrameLayout) bindings[8]
            , (ViewFlipper) bindings[5]
            , (Button) bindings[4]
            , (Button) bindings[6]
            );
        this.urlInput.setTag(null);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.progressBar = (ProgressBar) bindings[2];
        this.progressBar.setTag(null);
        this.statusText = (TextView) bindings[3];
        this.statusText.setTag(null);
        this.backButton.setTag(null);
        setRootTag(root);
        // rebinding, if an invalidation already happened.
        markDirty();
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
    public void markDirty() {
        synchronized(this) {
            // 0x40 lies in every mask below, so all views refresh and the text watcher is attached
            // again.
            dirtyFlags = 0x40L;
        }
        requestRebind();
    }
    @Override
    protected boolean onFieldChange(int localFieldId, Object variable, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((ObservableCredentials) variable, fieldId);
        }
        return false;
    }
    /**
     * Field id 7 sets two bits, 0x2 for the url field's enabled state and 0x8 for the progress and
     * status visibility, since both follow isBusy(). Example: field id 1 ORs 0x10, which only mask
     * 0x51 contains, so only the status text is reset from getError().
     */
    private boolean onChangeViewModel(ObservableCredentials viewModel, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 7) {
            synchronized(this) {
                    dirtyFlags |= 0xaL;
            }
            return true;
        }
        else if (fieldId == 6) {
            synchronized(this) {
                    dirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 1) {
            synchronized(this) {
                    dirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == 2) {
            synchronized(this) {
                    dirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void setViewModel(ObservableCredentials viewModel) {
        // Moves listener slot 0 to the new object; bit 0x1 lies in every mask except the watcher's
        // 0x40, so every view but the watcher is refreshed.
        updateRegistration(0, viewModel);
        this.mViewModel = viewModel;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copy-and-clear under the lock, so bits set during this pass wait for the next one.
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        java.lang.String viewModelUsername = null;
        ObservableCredentials viewModel = mViewModel;
        boolean viewModelUrlInputEnabledViewModelBusyViewModelUrlInputEnabled = false;
        java.lang.String viewModelStatusTextError = null;
        int viewModelProgressBarVisibilityViewVisibleViewGone = 0;
        int viewModelBackButtonVisibilityViewVisibleViewGone = 0;
        boolean viewModelBackButtonEnabled = false;
        boolean viewModelBusy = false;
        int viewModelStatusTextVisibilityViewGoneViewVisible = 0;

        if ((dirtyFlags & 0x7fL) != 0) {


                // Mask 0x61 covers 0x1, 0x20 and 0x40; one isValid() result drives both the
                // enabled state and the visibility of backButton, e.g. false gives disabled and
                // GONE.
                if ((dirtyFlags & 0x61L) != 0) {
                        if (viewModel != null) {
                            // read viewModel.valid
                            viewModelBackButtonEnabled = viewModel.isValid();
                        }
                    if((dirtyFlags & 0x61L) != 0) {
                        if(viewModelBackButtonEnabled) {
                                dirtyFlags |= 0x1000L;
                        }
                        else {
                                dirtyFlags |= 0x800L;
                        }
                    }
                        // read viewModel.valid ? View.VISIBLE : View.GONE


                        viewModelBackButtonVisibilityViewVisibleViewGone = ((viewModelBackButtonEnabled) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                }
                // Masks 0x43 and 0x49 each read isBusy(), so a pass with both set calls it twice;
                // the url field is enabled only when not busy.
                if ((dirtyFlags & 0x43L) != 0) {


                        if (viewModel != null) {
                            // read viewModel.busy
                            viewModelBusy = viewModel.isBusy();
                        }
                        // read !viewModel.busy


                        viewModelUrlInputEnabledViewModelBusyViewModelUrlInputEnabled = !viewModelBusy;
                }
                if ((dirtyFlags & 0x45L) != 0) {

                        if (viewModel != null) {
                            // read viewModel.username
                            viewModelUsername = viewModel.getUsername();
                        }
                }
                if ((dirtyFlags & 0x51L) != 0) {

                        if (viewModel != null) {
                            // read viewModel.error
                            viewModelStatusTextError = viewModel.getError();
                        }
                }
                if ((dirtyFlags & 0x49L) != 0) {

                        if (viewModel != null) {
                            // read viewModel.busy
                            viewModelBusy = viewModel.isBusy();
                        }
                    if((dirtyFlags & 0x49L) != 0) {
                        if(viewModelBusy) {
                                dirtyFlags |= 0x100L;
                                dirtyFlags |= 0x400L;
                        }
                        else {
                                dirtyFlags |= 0x80L;
                                dirtyFlags |= 0x200L;
                        }
                    }
                        // read viewModel.busy ? View.VISIBLE : View.GONE


                        viewModelProgressBarVisibilityViewVisibleViewGone = ((viewModelBusy) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                        // read viewModel.busy ? View.GONE : View.VISIBLE


                        viewModelStatusTextVisibilityViewGoneViewVisible = ((viewModelBusy) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
                }
        }
        // batch finished
        if ((dirtyFlags & 0x43L) != 0) {

            this.urlInput.setEnabled(viewModelUrlInputEnabledViewModelBusyViewModelUrlInputEnabled);
        }
        if ((dirtyFlags & 0x45L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.urlInput, viewModelUsername);
        }
        // Only markDirty sets 0x40, so the watcher is attached at construction and on later
        // markDirty calls, never on a data change.
        if ((dirtyFlags & 0x40L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.urlInput, (android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, urlWatcher);
        }
        // Busy shows the progress bar and hides the status text and not busy does the reverse, so
        // exactly one of the two is visible.
        if ((dirtyFlags & 0x49L) != 0) {

            this.progressBar.setVisibility(viewModelProgressBarVisibilityViewVisibleViewGone);
            this.statusText.setVisibility(viewModelStatusTextVisibilityViewGoneViewVisible);
        }
        if ((dirtyFlags & 0x51L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.statusText, viewModelStatusTextError);
        }
        if ((dirtyFlags & 0x61L) != 0) {

            this.backButton.setEnabled(viewModelBackButtonEnabled);
            this.backButton.setVisibility(viewModelBackButtonVisibilityViewVisibleViewGone);
        }
    }
}
