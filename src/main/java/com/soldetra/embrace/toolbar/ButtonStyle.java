/*
 * Enumerates the two styles a toolbar button can take.
 */
package com.soldetra.embrace.toolbar;

public enum ButtonStyle {
    Default,
    StaticSearch,
}
