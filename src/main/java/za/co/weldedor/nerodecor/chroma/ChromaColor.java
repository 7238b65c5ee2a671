package za.co.weldedor.nerodecor.chroma;

import java.util.Locale;
import java.util.Optional;

/**
 * An immutable Chroma colour: opaque 24-bit RGB plus an emission
 * brightness of 0--15.
 *
 * <p>The colour and the brightness travel as one unit.
 */
public final class ChromaColor {

    /** The brightest emitted level Chroma allows. */
    public static final int MAX_BRIGHTNESS = 15;

    /** Opaque black at full emission watts. */
    public static final ChromaColor BLACK = new ChromaColor(0x000000, MAX_BRIGHTNESS);
    /** Pure white at full emission watts. */
    public static final ChromaColor WHITE = new ChromaColor(0xFFFFFF, MAX_BRIGHTNESS);

    private final int rgb;
    private final int brightness;

    private ChromaColor(int rgb, int brightness) {
        // Masking keeps packed() from carrying stray high bits into the brightness field, so
        // ofRgb(0x1FFFFFF, 15) stores 0xFFFFFF.
        this.rgb = rgb & 0xFFFFFF;
        // Callers clamp before constructing; fromPacked passes a 4-bit field, so the stored
        // brightness is always 0 to 15.
        this.brightness = brightness;
    }

    /** Build from 8-bit channels at full brightness, clamping out-of-range input. */
    public static ChromaColor of(int red, int green, int blue) {
        return of(red, green, blue, MAX_BRIGHTNESS);
    }

    /** Build from 8-bit channels at the given brightness, clamping out-of-range input. */
    public static ChromaColor of(int red, int green, int blue, int brightness) {
        return new ChromaColor(
            (clamp8(red) << 16) | (clamp8(green) << 8) | clamp8(blue),
            clampBrightness(brightness));
    }

    /** Build from a 24-bit {@code 0xRRGGBB} value, clamping brightness. */
    public static ChromaColor ofRgb(int rgb, int brightness) {
        return new ChromaColor(rgb, clampBrightness(brightness));
    }

    /** Unpack the wire/storage form written by {@link #packed()} (bits 28--31 ignored). */
    public static ChromaColor fromPacked(int packed) {
        // The four-bit mask drops any reserved bits, so 0x3F00FF00 decodes as brightness 15 and
        // RGB 0x00FF00; check isValidPacked first to reject those.
        return new ChromaColor(packed & 0xFFFFFF, (packed >>> 24) & 0xF);
    }

    /**
     * Whether a packed value uses only the defined bits: brightness
     * 0--15 in bits 24--27 and nothing at all above bit 27.
     */
    public static boolean isValidPacked(int packed) {
        // Brightness occupies bits 24 to 27, so any value of 0 to 15 there is valid; only bits 28
        // to 31 need checking.
        return (packed >>> 28) == 0;
    }

    /**
     * Parse a hex colour: {@code #RRGGBB} or {@code RRGGBB},
     * case-insensitive, at the default full brightness. Empty on
     * anything else.
     */
    public static Optional<ChromaColor> parseHex(String text) {
        if (text == null) {
            return Optional.empty();
        }
        String s = text.trim();
        if (s.startsWith("#")) {
            s = s.substring(1);
        }
        if (s.length() != 6) {
            return Optional.empty();
        }
        int value = 0;
        for (int i = 0; i < 6; i++) {
            // Character.digit also accepts non-ASCII digits, and Java's Unicode case rules make
            // "ff" and "FF" parse alike.
            int digit = Character.digit(s.charAt(i), 16);
            if (digit < 0) {
                return Optional.empty();
            }
            value = (value << 4) | digit;
        }
        return Optional.of(new ChromaColor(value, MAX_BRIGHTNESS));
    }

    /** Build from an HSV wheel position (h,s,v each 0--1) at the given brightness. */
    public static ChromaColor fromHsv(double hue, double saturation, double value, int brightness) {
        // Wrapping keeps only the fractional part, so hue 1.25 and -0.75 both map to 0.25.
        double h = hue - Math.floor(hue);
        double s = clamp01(saturation);
        double v = clamp01(value);
        double scaled = h * 6.0;
        int sector = (int) scaled;
        // Clamp guards against rounding pushing scaled to exactly 6.0 when h is just below 1.
        if (sector > 5) {
            sector = 5;
        }
        double f = scaled - sector;
        double p = v * (1.0 - s);
        double q = v * (1.0 - (s * f));
        double t = v * (1.0 - (s * (1.0 - f)));
        double r;
        double g;
        double b;
        switch (sector) {
            case 0 -> { r = v; g = t; b = p; }
            case 1 -> { r = q; g = v; b = p; }
            case 2 -> { r = p; g = v; b = t; }
            case 3 -> { r = p; g = q; b = v; }
            case 4 -> { r = t; g = p; b = v; }
            default -> { r = v; g = p; b = q; }
        }
        return of(to8(r), to8(g), to8(b), brightness);
    }

    public int red() { return (rgb >>> 16) & 0xFF; }
    public int green() { return (rgb >>> 8) & 0xFF; }
    public int blue() { return rgb & 0xFF; }

    /** The 24-bit {@code 0xRRGGBB} colour. */
    public int rgb() { return rgb; }

    /** Emission brightness 0--15. */
    public int brightness() { return brightness; }

    /** The wire/storage form: brightness in bits 24--27, RGB below. */
    public int packed() {
        return (brightness << 24) | rgb;
    }

    /** A copy at another brightness, same colour. */
    public ChromaColor withBrightness(int newBrightness) {
        return new ChromaColor(this.rgb, clampBrightness(newBrightness));
    }

    /** The hex display form, {@code #RRGGBB}. */
    public String toHex() {
        return String.format(Locale.ROOT, "#%06X", rgb);
    }

    /**
     * The HSV position: hue and saturation in 0--1, plus the max
     * channel as value.
     */
    public double[] toHsv() {
        double r = red() / 255.0;
        double g = green() / 255.0;
        double b = blue() / 255.0;
        double max = Math.max(r, Math.max(g, b));
        double min = Math.min(r, Math.min(g, b));
        double delta = max - min;
        double h;
        if (delta == 0) {
            h = 0;
        } else if (max == r) {
            h = ((g - b) / delta) / 6.0;
        } else if (max == g) {
            h = (((b - r) / delta) + 2.0) / 6.0;
        } else {
            h = (((r - g) / delta) + 4.0) / 6.0;
        }
        if (h < 0) {
            h += 1.0;
        }
        // Returns {hue, saturation, value}; black gives saturation 0 rather than dividing by zero.
        return new double[] {h, (max == 0) ? 0 : (delta / max), max};
    }

    /** The gamma-encoded RGB saturation in 0--1. */
    public double saturation() {
        int max = Math.max(red(), Math.max(green(), blue()));
        int min = Math.min(red(), Math.min(green(), blue()));
        return max == 0 ? 0 : (max - min) / (double) max;
    }

    /** WCAG relative luminance. */
    public double relativeLuminance() {
        return 0.2126 * OkLab.srgbToLinear(red() / 255.0)
            + 0.7152 * OkLab.srgbToLinear(green() / 255.0)
            + 0.0722 * OkLab.srgbToLinear(blue() / 255.0);
    }

    /**
     * Relative luminance scaled by emission brightness: level 0 is
     * always black.
     */
    public double emittedLuminance() {
        // Brightness 15 leaves luminance unchanged, 0 gives zero, and 7 gives 7/15 of it.
        return relativeLuminance() * brightness / 15.0;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ChromaColor other
            && other.rgb == rgb && other.brightness == brightness;
    }

    @Override
    public int hashCode() {
        // packed() holds the same fields equals compares, so equal colours hash equally.
        return packed();
    }

    @Override
    public String toString() {
        return toHex() + "/" + brightness;
    }

    static int clamp8(int v) {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }

    static int clampBrightness(int v) {
        return v < 0 ? 0 : (v > MAX_BRIGHTNESS ? MAX_BRIGHTNESS : v);
    }

    static double clamp01(double v) {
        return v < 0 ? 0 : (v > 1 ? 1 : v);
    }

    static int to8(double unit) {
        // StrictMath keeps the rounding identical on every JVM, so 0.5 becomes 128.
        return (int) StrictMath.round(clamp01(unit) * 255.0);
    }
}
