/*
 * Event fixed to the UNREGISTER state, whose toString reuses the base class name-and-state format.
 */
package com.soldetra.embrace.environment.state;

import com.soldetra.embrace.environment.EnvironmentState;

public class UnregisterEvent extends EnvironmentStateEvent {

    public UnregisterEvent() {
        super(EnvironmentState.UNREGISTER);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return super.toString();
    }
}
