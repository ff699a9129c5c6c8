/*
 * Event fixed to the READY state; toString prints class name and state via the base class.
 */
package com.soldetra.embrace.environment.state;

import com.soldetra.embrace.environment.EnvironmentState;

public class ReadyEvent extends EnvironmentStateEvent {

    public ReadyEvent() {
        super(EnvironmentState.READY);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return super.toString();
    }
}
