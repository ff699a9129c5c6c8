/*
 * Environment event fixed to the AUTHENTICATED state; its toString keeps the base format of class
 * name followed by state.
 */
package com.soldetra.embrace.environment.state;

import com.soldetra.embrace.environment.EnvironmentState;

public class AuthenticatedEvent extends EnvironmentStateEvent {

    public AuthenticatedEvent() {
        super(EnvironmentState.AUTHENTICATED);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return super.toString();
    }
}
