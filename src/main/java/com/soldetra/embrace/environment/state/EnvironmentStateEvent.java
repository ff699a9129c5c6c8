/*
 * Base for events carrying one EnvironmentState, set once at construction.
 */
package com.soldetra.embrace.environment.state;

import com.soldetra.embrace.environment.EnvironmentState;

/**
 * Base environment event carrying an {@link EnvironmentState}.
 */
public class EnvironmentStateEvent implements EnvironmentEvent {

    /**
     * Public and final, so listeners read it directly and it cannot change after construction.
     */
    public final EnvironmentState state;

    public EnvironmentStateEvent(EnvironmentState state) {
        this.state = state;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return String.format("%s: state: %s", getClass().getName(), state);
    }
}
