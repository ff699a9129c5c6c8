/*
 * ERROR state event that also carries a fatal flag; the inherited toString prints class name and
 * state but not the flag.
 */
package com.soldetra.embrace.environment.state;

import com.soldetra.embrace.environment.EnvironmentState;

public class EnvironmentErrorEvent extends EnvironmentStateEvent {

    private boolean fatal;

    public EnvironmentErrorEvent(boolean fatal) {
        super(EnvironmentState.ERROR);
        this.fatal = fatal;
    }

    public boolean isFatal() {
        return fatal;
    }
}
