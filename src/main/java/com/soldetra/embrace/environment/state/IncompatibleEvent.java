/*
 * INCOMPATIBLE state event that carries a reason string, printed after the state by toString; a
 * null reason prints as null.
 */
package com.soldetra.embrace.environment.state;

import com.soldetra.embrace.environment.EnvironmentState;

public class IncompatibleEvent extends EnvironmentStateEvent {

    public final String reason;

    public IncompatibleEvent(String reason) {
        super(EnvironmentState.INCOMPATIBLE);
        this.reason = reason;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return String.format("%s: state: %s, reason: %s", getClass().getName(), state, reason);
    }
}
