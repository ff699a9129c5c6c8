package com.soldetra.embrace.branding;

/**
 * The environment's theme colours as packed ARGB ints.
 */
public class Branding {
    /**
     * The colours used until the environment sends its own.
     */
    public static final Branding DEFAULT = new Branding(0xFF00A3ED, 0xFF263137, 0xFF00A3ED);

    private final int primaryColor;
    private final int secondaryColor;
    private final int tertiaryColor;

    public Branding(int primaryColor, int secondaryColor, int tertiaryColor) {
        this.primaryColor = primaryColor;
        this.secondaryColor = secondaryColor;
        this.tertiaryColor = tertiaryColor;
    }

    public int getPrimaryColor() {
        return primaryColor;
    }

    public int getSecondaryColor() {
        return secondaryColor;
    }

    public int getTertiaryColor() {
        return tertiaryColor;
    }

    /**
     * The action bar carries the primary colour.
     */
    public int getActionBarColor() {
        return primaryColor;
    }
}
