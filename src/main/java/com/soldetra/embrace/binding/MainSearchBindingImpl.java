/*
 * Binds an ObservableFlags view model to the main search layout: isVisible() sets searchPanel's
 * visibility and isLoading() sets the private searchBar's, each mapping true to GONE and false to
 * VISIBLE, with a null view model counting as false. A bit mask records what is stale:
 * setViewModel and field-change callbacks OR bits into it, and executeBindings takes and clears it
 * under the object lock, then re-reads only the properties whose masks intersect it.
 */
package com.soldetra.embrace.binding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toolbar;

import com.soldetra.embrace.R;
import com.soldetra.embrace.model.ObservableFlags;

public class MainSearchBindingImpl extends MainSearchBindingBase  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps layout ids to slots 3 to 7 of the array mapBindings fills; slots 0 to 2 hold the root,
     * searchBar and searchPanel, whose tags the constructor clears.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.main_toolbar, 3);
        sViewsWithIds.put(R.id.main_search_container, 4);
        sViewsWithIds.put(R.id.main_search, 5);
        sViewsWithIds.put(R.id.main_search_clear, 6);
        sViewsWithIds.put(R.id.fragment_container, 7);
    }
    // views
    private final FrameLayout searchBar;
    /**
     * Bits: 0x1 for a new view model or field id 0, 0x2 for field id 3, 0x4 for field id 4, 0x8
     * for a full rebind. Starting at -1 keeps hasPendingBindings true until the first pass.
     */
    private long dirtyFlags = -1L;
    public MainSearchBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private MainSearchBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , (FrameLayout) bindings[7]
            , (EditText) bindings[5]
            , (ImageView) bindings[6]
            , (FrameLayout) bindings[4]
            , (Toolbar) bindings[3]
            , (FrameLayout) bindings[2]
            , (FrameLayout) bindings[0]
            );
        this.searchBar = (FrameLayout) bindings[1];
        this.searchBar.setTag(null);
        this.searchPanel.setTag(null);
        this.rootLayout.setTag(null);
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
            // Assigns rather than ORs: 0x8 lies in both masks 0xb and 0xd, so every view is
            // rebound and earlier bits add nothing.
            dirtyFlags = 0x8L;
        }
        requestRebind();
    }
    @Override
    protected boolean onFieldChange(int localFieldId, Object variable, int fieldId) {
        // Only slot 0 is registered, so any other slot returns false.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((ObservableFlags) variable, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModel(ObservableFlags viewModel, int fieldId) {
        // Field id 3 sets 0x2, which only the loading mask 0xb contains, and field id 4 sets 0x4,
        // which only the visibility mask 0xd contains; unknown ids return false.
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 3) {
            synchronized(this) {
                    dirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == 4) {
            synchronized(this) {
                    dirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void setViewModel(ObservableFlags viewModel) {
        // Moves the slot-0 listener to the new object so that its property changes reach
        // onFieldChange; bit 0x1 refreshes both views on the next pass.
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
        // Copy-and-clear under the lock, so bits set by callbacks during this pass are kept for
        // the next one.
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        int viewModelVisibilityViewGoneViewVisible = 0;
        boolean viewModelLoading = false;
        ObservableFlags viewModel = mViewModel;
        int viewModelLoadingViewGoneViewVisible = 0;
        boolean viewModelVisible = false;

        if ((dirtyFlags & 0xfL) != 0) {


                // Example: only field id 4 changed, so the flags are 0x4; 0x4 & 0xd is nonzero and
                // isVisible() is read, while 0x4 & 0xb is zero and searchBar is left alone.
                if ((dirtyFlags & 0xdL) != 0) {
                        if (viewModel != null) {
                            // read viewModel.visible
                            viewModelVisible = viewModel.isVisible();
                        }
                    if((dirtyFlags & 0xdL) != 0) {
                        if(viewModelVisible) {
                                dirtyFlags |= 0x80L;
                        }
                        else {
                                dirtyFlags |= 0x40L;
                        }
                    }
                        // read viewModel.visible ? View.GONE : View.VISIBLE


                        viewModelVisibilityViewGoneViewVisible = ((viewModelVisible) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
                }
                if ((dirtyFlags & 0xbL) != 0) {


                        if (viewModel != null) {
                            // read viewModel.loading
                            viewModelLoading = viewModel.isLoading();
                        }
                    if((dirtyFlags & 0xbL) != 0) {
                        if(viewModelLoading) {
                                dirtyFlags |= 0x20L;
                        }
                        else {
                                dirtyFlags |= 0x10L;
                        }
                    }
                        // read viewModel.loading ? View.GONE : View.VISIBLE


                        viewModelLoadingViewGoneViewVisible = ((viewModelLoading) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
                }
        }
        // batch finished
        if ((dirtyFlags & 0xbL) != 0) {

            this.searchBar.setVisibility(viewModelLoadingViewGoneViewVisible);
        }
        if ((dirtyFlags & 0xdL) != 0) {

            this.searchPanel.setVisibility(viewModelVisibilityViewGoneViewVisible);
        }
    }
}
