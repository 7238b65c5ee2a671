/*
 * Converts colours between sRGB and OkLab with the standard matrices. fromColor scales each
 * channel to 0..1, decodes it to linear light and passes it through fromLinear; toColor runs the
 * inverse and re-encodes. mix interpolates two OkLab triples linearly and rebuilds a colour,
 * carrying a separate integer brightness alongside.
 */
package za.co.weldedor.nerodecor.chroma;

/**
 * Conversions between sRGB and OkLab, used to interpolate colours perceptually.
 */
public final class OkLab {

    private OkLab() {
    }

    /** The sRGB transfer function, decoding to linear light. */
    public static double srgbToLinear(double c) {
        // Below 0.04045 the curve is linear, and above it a 2.4 power applies, e.g. 0.5 decodes to
        // about 0.214.
        return c <= 0.04045 ? c / 12.92 : StrictMath.pow((c + 0.055) / 1.055, 2.4);
    }

    public static double linearToSrgb(double c) {
        return c <= 0.0031308 ? 12.92 * c : 1.055 * StrictMath.pow(c, 1 / 2.4) - 0.055;
    }

    /**
     * @return {L, a, b}
     */
    public static double[] fromColor(ChromaColor color) {
        double[] out = new double[3];
        fromLinear(
                srgbToLinear(color.red() / 255d),
                srgbToLinear(color.green() / 255d),
                srgbToLinear(color.blue() / 255d),
                out);
        return out;
    }

    public static void fromLinear(double r, double g, double b, double[] out) {
        double l = 0.4122214708 * r + 0.5363325363 * g + 0.0514459929 * b;
        double m = 0.2119034982 * r + 0.6806995451 * g + 0.1073969566 * b;
        double s = 0.0883024619 * r + 0.2817188376 * g + 0.6299787005 * b;

        // Cube roots of the linear LMS responses; white gives L near 1 with a and b near 0.
        double l1 = StrictMath.cbrt(l);
        double m1 = StrictMath.cbrt(m);
        double s1 = StrictMath.cbrt(s);

        out[0] = 0.2104542553 * l1 + 0.7936177850 * m1 - 0.0040720468 * s1;
        out[1] = 1.9779984951 * l1 - 2.4285922050 * m1 + 0.4505937099 * s1;
        out[2] = 0.0259040371 * l1 + 0.7827717662 * m1 - 0.8086757660 * s1;
    }

    public static ChromaColor toColor(double lightness, double a, double b, int brightness) {
        double l1 = lightness + 0.3963377774 * a + 0.2158037573 * b;
        double m1 = lightness - 0.1055613458 * a - 0.0638541728 * b;
        double s1 = lightness - 0.0894841775 * a - 1.2914855480 * b;

        double l = l1 * l1 * l1;
        double m = m1 * m1 * m1;
        double s = s1 * s1 * s1;

        double r = 4.0767416621 * l - 3.3077115913 * m + 0.2309699292 * s;
        double g = -1.2684380046 * l + 2.6097574011 * m - 0.3413193965 * s;
        double bl = -0.0041960863 * l - 0.7034186147 * m + 1.7076147010 * s;

        // Lab values outside the sRGB gamut produce linear channels below 0 or above 1, so each is
        // clamped to 0..1 before re-encoding; brightness passes through unchanged.
        return ChromaColor.of(
                ChromaColor.to8(linearToSrgb(ChromaColor.clamp01(r))),
                ChromaColor.to8(linearToSrgb(ChromaColor.clamp01(g))),
                ChromaColor.to8(linearToSrgb(ChromaColor.clamp01(bl))),
                brightness);
    }

    /** Linear interpolation in OkLab space; {@code t} is clamped to [0,1]. Brightness interpolates too. */
    public static ChromaColor mix(double[] labA, int brightnessA, double[] labB, int brightnessB, double t) {
        double u = ChromaColor.clamp01(t);
        return toColor(
                labA[0] + (labB[0] - labA[0]) * u,
                labA[1] + (labB[1] - labA[1]) * u,
                labA[2] + (labB[2] - labA[2]) * u,
                (int) StrictMath.round(brightnessA + (brightnessB - brightnessA) * u));
    }

    public static ChromaColor mix(ChromaColor a, ChromaColor b, double t) {
        // The endpoints return the input object itself and skip both conversions; in between, both
        // colours are converted again on every call.
        if (t <= 0) {
            return a;
        }
        if (t >= 1) {
            return b;
        }
        return mix(fromColor(a), a.brightness(), fromColor(b), b.brightness(), t);
    }
}
