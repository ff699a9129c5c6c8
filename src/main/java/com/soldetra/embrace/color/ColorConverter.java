/*
 * Converts colors between packed ARGB ints, RgbColor with 0–255 channels, and HslColor with hue in
 * degrees and saturation and lightness as fractions. Conversions between int and HSL always pass
 * through RGB. Results are truncated to whole channel and hue values, so a round trip may not
 * return the exact input.
 */
package com.soldetra.embrace.color;

public class ColorConverter {

    public static int hslToRgbInt(HslColor hslColor) {
        return rgbToInt(hslToRgb(hslColor));
    }

    public static int rgbToInt(RgbColor rgbColor) {
        // Alpha is always forced to fully opaque, and each channel is masked to its low 8 bits.
        // Example: (255, 128, 0) packs to 0xFFFF8000.
        int color = 0xff000000;
        color |= ((rgbColor.red & 0xff) << 16);
        color |= ((rgbColor.green & 0xff) << 8);
        color |= (rgbColor.blue & 0xff);
        return color;
    }

    public static HslColor intToHsl(int color) {
        return rgbToHsl(intToRgb(color));
    }

    public static RgbColor hslToRgb(HslColor hslColor) {
        float r, g, b;

        // With zero saturation the color is grey, so all three channels equal the lightness.
        if (hslColor.saturation == 0) {
            r = hslColor.lightness;
            g = hslColor.lightness;
            b = hslColor.lightness;
        } else {
            float q;
            float p;
            if (hslColor.lightness < 0.5f) {
                q = hslColor.lightness * (1 + hslColor.saturation);
            } else {
                q = hslColor.lightness + hslColor.saturation - hslColor.lightness * hslColor.saturation;
            }

            p = 2 * hslColor.lightness - q;

            float h = hslColor.hue / 360f;

            // Red and blue sample the hue a third of the circle ahead of and behind green
            float tr = h + 1f / 3;
            if (tr > 1) tr = tr - 1;
            float tg = h;
            float tb = h - 1f / 3;
            if (tb < 0) tb = tb + 1;

            // Each channel is piecewise on its hue offset t: a rising ramp from p below 1/6, flat
            // at q below 1/2, a falling ramp below 2/3, and p otherwise. Example: hue 0,
            // saturation 1 and lightness 0.5 give q = 1, p = 0, tr = 1/3, tg = 0 and tb = 2/3, so
            // r = 1, g = 0 and b = 0, which is (255, 0, 0).
            if (tr * 6 < 1) {
                r = p + 6 * (q - p) * tr;
            } else if (tr * 2 < 1) {
                r = q;
            } else if (tr * 3 < 2) {
                r = p + (q - p) * (2f / 3 - tr) * 6;
            } else {
                r = p;
            }

            if (tg * 6 < 1) {
                g = p + 6 * (q - p) * tg;
            } else if (tg * 2 < 1) {
                g = q;
            } else if (tg * 3 < 2) {
                g = p + (q - p) * (2f / 3 - tg) * 6;
            } else {
                g = p;
            }

            if (tb * 6 < 1) {
                b = p + 6 * (q - p) * tb;
            } else if (tb * 2 < 1) {
                b = q;
            } else if (tb * 3 < 2) {
                b = p + (q - p) * (2f / 3 - tb) * 6;
            } else {
                b = p;
            }
        }

        // The cast truncates, so 0.5 * 255 = 127.5 becomes 127.
        return new RgbColor((int) (r * 255), (int) (g * 255), (int) (b * 255));
    }

    public static RgbColor intToRgb(int color) {
        int r, g, b;

        // Alpha bits are dropped. Masking after the shift keeps each channel in 0–255, even for
        // negative ints.
        r = (color >> 16) & 0xff;
        g = (color >> 8) & 0xff;
        b = color & 0xff;

        return new RgbColor(r, g, b);
    }

    public static HslColor rgbToHsl(RgbColor rgbColor) {
        float h, s, l;
        float rf, gf, bf;

        rf = rgbColor.red / 255f;
        gf = rgbColor.green / 255f;
        bf = rgbColor.blue / 255f;

        float cmin = Math.min(rf, Math.min(gf, bf));
        float cmax = Math.max(rf, Math.max(gf, bf));

        l = (cmax + cmin) / 2;

        if (cmax == cmin) {
            h = s = 0;
        } else {
            float d = cmax - cmin;
            s = l < 0.5f ? d / (cmax + cmin) : d / (2 - cmax - cmin);

            // The hue sector is chosen by the largest channel. Example: (0, 0, 255) gives 4 + 0 =
            // 4, and 4 * 60 is 240 degrees.
            if (rf == cmax) {
                h = (gf - bf) / (cmax - cmin);
            } else if (gf == cmax) {
                h = 2f + (bf - rf) / (cmax - cmin);
            } else {
                h = 4f + (rf - gf) / (cmax - cmin);
            }

            h = h * 60;
            // A negative hue from the red sector wraps into the 0–360 range.
            if (h < 0) h += 360;

        }

        return new HslColor((int) h, s, l);
    }
}
