/*
 * Event fixed to the UNAUTHENTICATED state, built with no arguments; its toString defers to the
 * base class format.
 */
package com.soldetra.embrace.environment.state;

import com.soldetra.embrace.environment.EnvironmentState;

public class UnauthenticatedEvent extends EnvironmentStateEvent {
    public UnauthenticatedEvent() {
        super(EnvironmentState.UNAUTHENTICATED);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return super.toString();
    }
}
