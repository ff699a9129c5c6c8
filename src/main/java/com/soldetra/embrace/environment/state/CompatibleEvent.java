/*
 * Environment event fixed to the COMPATIBLE state; toString defers to the base class, printing
 * class name and state.
 */
package com.soldetra.embrace.environment.state;

import com.soldetra.embrace.environment.EnvironmentState;

public class CompatibleEvent extends EnvironmentStateEvent {

    public CompatibleEvent() {
        super(EnvironmentState.COMPATIBLE);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return super.toString();
    }
}
