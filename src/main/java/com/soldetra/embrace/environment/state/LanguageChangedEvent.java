/*
 * Environment event carrying a language string rather than a state; the field is public and
 * mutable.
 */
package com.soldetra.embrace.environment.state;

public class LanguageChangedEvent implements EnvironmentEvent {
    public String language;

    public LanguageChangedEvent(String language) {
        this.language = language;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return String.format("%s, language: %s", getClass().getName(), language);
    }
}
