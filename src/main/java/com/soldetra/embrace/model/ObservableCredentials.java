/*
 * Bindable login form state whose setters return early on an unchanged value and otherwise notify
 * their numbered binding properties.
 */
package com.soldetra.embrace.model;

import android.databinding.BaseObservable;

public class ObservableCredentials extends BaseObservable {
    private String username = "";
    private boolean busy = false;
    private String error = "";

    public String getUsername() {
        return username;
    }

    /**
     * Username must not be null, since equals is called on it; a real change also clears the
     * error.
     */
    public void setUsername(String username) {
        if (username.equals(this.username)) {
            return;
        }
        this.username = username;
        notifyPropertyChanged(6);
        notifyPropertyChanged(2);
        setError("");
    }

    public void setBusy(boolean busy) {
        if (busy == this.busy) {
            return;
        }
        this.busy = busy;
        notifyPropertyChanged(7);
        notifyPropertyChanged(2);
    }

    public void setError(String error) {
        if (this.error.equals(error)) {
            return;
        }
        this.error = error;
        notifyPropertyChanged(1);
    }

    /**
     * True only for a non-empty username while not busy, e.g. "a" and idle gives true.
     */
    public boolean isValid() {
        return username.length() > 0 && !isBusy();
    }

    public boolean isBusy() {
        return busy;
    }

    public String getError() {
        return error;
    }

}
