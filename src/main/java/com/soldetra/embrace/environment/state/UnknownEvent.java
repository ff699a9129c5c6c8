/*
 * Event fixed to the UNKNOWN state; toString prints the class name and state through the base
 * class.
 */
package com.soldetra.embrace.environment.state;

import com.soldetra.embrace.environment.EnvironmentState;

public class UnknownEvent extends EnvironmentStateEvent {
    public UnknownEvent() {
        super(EnvironmentState.UNKNOWN);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return super.toString();
    }
}
