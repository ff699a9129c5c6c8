/*
 * Immutable holder for red, green and blue values. The constructor does not clamp them, but
 * ColorConverter.rgbToInt masks each channel to 8 bits.
 */
package com.soldetra.embrace.color;

public class RgbColor {
    public final int red;
    public final int green;
    public final int blue;

    public RgbColor(int red, int green, int blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    @Override
    public String toString() {
        return String.format("{ r: %s, g: %s, b: %s }", red, green, blue);
    }
}
