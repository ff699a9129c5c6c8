/*
 * Event fixed to NOT_SET, using the base toString of class name and state.
 */
package com.soldetra.embrace.environment.state;

import com.soldetra.embrace.environment.EnvironmentState;

public class NotSetEvent extends EnvironmentStateEvent {
    public NotSetEvent() {
        super(EnvironmentState.NOT_SET);
    }
}
