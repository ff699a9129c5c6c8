/*
 * The states that EnvironmentChecker records and EnvironmentCheckDialog displays. The dialog's
 * switch decides which of them are shown.
 */
package com.soldetra.embrace.environment;

public enum EnvironmentState {
    NOT_SET,
    UNKNOWN,
    ERROR,
    NO_INTERNET_CONNECTIVITY,
    AWAITING_COMPATIBILITY,
    COMPATIBLE,
    INCOMPATIBLE,
    AWAITING_AUTHENTICATION,
    AUTHENTICATED,
    UNAUTHENTICATED,
    AWAITING_ENVIRONMENT_INFO,
    UNREGISTER,
    READY,
}
