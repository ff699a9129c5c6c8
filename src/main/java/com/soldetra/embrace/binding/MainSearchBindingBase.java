/*
 * Holds the views of the main search layout as public final fields, along with the ObservableFlags
 * view model that drives them, and leaves setViewModel to a subclass. The constructor only
 * forwards the binding component, root and local field count to ViewDataBinding and stores each
 * view it is given; it does no lookup or binding itself.
 */
package com.soldetra.embrace.binding;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toolbar;

import com.soldetra.embrace.model.ObservableFlags;

public abstract class MainSearchBindingBase extends ViewDataBinding {
    public final FrameLayout fragmentContainer;
    public final EditText searchInput;
    public final ImageView searchClearButton;
    public final FrameLayout searchContainer;
    public final Toolbar toolbar;
    public final FrameLayout searchPanel;
    public final FrameLayout rootLayout;
    /**
     * Set by the subclass's setViewModel and null until then; a null value binds as every flag
     * false.
     */
    protected ObservableFlags mViewModel;

    protected MainSearchBindingBase(android.databinding.DataBindingComponent _bindingComponent, View _root, int _localFieldCount
        , FrameLayout fragmentContainer
        , EditText searchInput
        , ImageView searchClearButton
        , FrameLayout searchContainer
        , Toolbar toolbar
        , FrameLayout searchPanel
        , FrameLayout rootLayout
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.fragmentContainer = fragmentContainer;
        this.searchInput = searchInput;
        this.searchClearButton = searchClearButton;
        this.searchContainer = searchContainer;
        this.toolbar = toolbar;
        this.searchPanel = searchPanel;
        this.rootLayout = rootLayout;
    }

    public abstract void setViewModel(ObservableFlags viewModel);
}
