package com.soldetra.embrace.environment.state;

import com.soldetra.embrace.AppMarker;

/**
 * Marker interface for environment events.
 */
public interface EnvironmentEvent extends AppMarker {
}
