/*
 * Unit tests for ColorConverter cover packing RGB into ARGB ints, the hue, saturation and
 * lightness of known colors, and round trips from int to HSL and back within 2 per channel.
 */
package com.soldetra.embrace.color;

import org.junit.Test;

import static com.soldetra.embrace.color.ColorConverter.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ColorConverterTest {

    @Test
    public void convertsBetweenIntRgbAndHsl() {
        assertEquals(0xFFFF8000, rgbToInt(new RgbColor(255, 128, 0)));
        // Channels are not clamped: 256 in each channel gives 0 there, which leaves only the
        // opaque alpha.
        assertEquals(0xFF000000, rgbToInt(new RgbColor(256, 256, 256)));
        RgbColor rgb = intToRgb(0x80123456);
        // The 0x80 alpha is not part of the red, green and blue fields.
        assertEquals(0x123456, rgb.red << 16 | rgb.green << 8 | rgb.blue);

        int[][] primaries = {{255, 0, 0, 0}, {0, 255, 0, 120}, {0, 0, 255, 240}};
        for (int[] c : primaries) {
            HslColor hsl = rgbToHsl(new RgbColor(c[0], c[1], c[2]));
            assertEquals(c[3], hsl.hue);
            assertEquals(1f, hsl.saturation, 1e-4);
            assertEquals(0.5f, hsl.lightness, 1e-4);
        }
        // The hue of (255, 0, 128) is 360 − 60·128/255 ≈ 329.9, so the result is 329 or 330
        // depending on rounding.
        int wrapped = rgbToHsl(new RgbColor(255, 0, 128)).hue;
        assertTrue(String.valueOf(wrapped), wrapped == 329 || wrapped == 330);
        assertEquals(0f, intToHsl(0xFF808080).saturation, 0);

        // Hue is stored as an int, so a round trip can drift slightly, and up to 2 per channel is
        // allowed.
        for (int color : new int[]{0xFF00A3ED, 0xFF263137, 0xFFC04020, 0xFF808080, 0xFF20E060}) {
            RgbColor back = intToRgb(hslToRgbInt(intToHsl(color)));
            RgbColor orig = intToRgb(color);
            String msg = Integer.toHexString(color) + " -> " + back;
            assertEquals(msg, orig.red, back.red, 2);
            assertEquals(msg, orig.green, back.green, 2);
            assertEquals(msg, orig.blue, back.blue, 2);
        }
    }
}
