package com.soldetra.embrace.environment.state;

import com.soldetra.embrace.AppMarker;

/**
 * Not an EnvironmentEvent, so handlers of environment events do not receive it.
 */
public class ConnectivityEvent implements AppMarker {

    private boolean connected;
    private boolean reconnecting;
    private boolean checkingCompatibility;

    public ConnectivityEvent(boolean isConnected) {
        this.connected = isConnected;
        this.reconnecting = false;
    }

    /**
     * reconnecting marks a connection that follows a lost one; checkingCompatibility marks an
     * event raised while the compatibility check is under way.
     */
    public ConnectivityEvent(boolean isConnected, boolean reconnecting, boolean checkingCompatibility) {
        this.connected = isConnected;
        this.reconnecting = reconnecting;
        this.checkingCompatibility = checkingCompatibility;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isReconnecting() {
        return reconnecting;
    }

    public boolean isCheckingCompatibility() {
        return checkingCompatibility;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        // Prints only the connected flag; reconnecting is left out.
        return String.format("%s: isConnected: %s", getClass().getName(), connected);
    }
}
