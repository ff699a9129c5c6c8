package com.soldetra.embrace.color;

/**
 * Immutable hue (whole degrees), saturation and lightness (0-1 fractions). Values are kept as
 * given.
 */
public class HslColor {
    public final int hue;
    public final float saturation;
    public final float lightness;

    public HslColor(int hue, float saturation, float lightness) {
        this.hue = hue;
        this.saturation = saturation;
        this.lightness = lightness;
    }

    @Override
    public String toString() {
        return String.format("{ h: %s, s: %s, l: %s }", hue, saturation, lightness);
    }
}
