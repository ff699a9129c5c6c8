/*
 * Bindable pair of visible and loading flags, both starting false; each setter skips unchanged
 * values and otherwise notifies one numbered binding property.
 */
package com.soldetra.embrace.model;

import android.databinding.BaseObservable;

public class ObservableFlags extends BaseObservable {
    private boolean visible;
    private boolean loading;

    /**
     * Setting the current value fires no notification, so repeated calls are cheap.
     */
    public void setVisible(boolean visible) {
        if (visible == this.visible) {
            return;
        }
        this.visible = visible;
        notifyPropertyChanged(4);
    }

    public boolean isVisible() {
        return visible;
    }

    public void setLoading(boolean loading) {
        if (loading == this.loading) {
            return;
        }
        this.loading = loading;
        notifyPropertyChanged(3);
    }

    public boolean isLoading() {
        return loading;
    }
}
