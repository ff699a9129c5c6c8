/*
 * Environment event fixed to the AWAITING_AUTHENTICATION state, taking no arguments; toString only
 * defers to the base class-name-and-state format.
 */
package com.soldetra.embrace.environment.state;

import com.soldetra.embrace.environment.EnvironmentState;

public class AwaitingAuthenticationEvent extends EnvironmentStateEvent {

    public AwaitingAuthenticationEvent() {
        super(EnvironmentState.AWAITING_AUTHENTICATION);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return super.toString();
    }
}
