package com.soldetra.embrace.environment.state;

import com.soldetra.embrace.AppMarker;

/**
 * Not an EnvironmentEvent, so handlers of environment events do not receive it.
 */
public class ConnectivityEvent implements AppMarker {

    private boolean connected;
    private boolean reconnecting;

    public ConnectivityEvent(boolean isConnected) {
        this.connected = isConnected;
        this.reconnecting = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isReconnecting() {
        return reconnecting;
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
