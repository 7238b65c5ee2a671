/*
 * Holds 2–16 colour stops at ascending positions and converts each stop to OkLab once, at
 * construction. Factories validate and copy their input, and even spaces the stops uniformly.
 * sample clamps t, returns an end colour outside the stop range, finds the enclosing segment and
 * blends its two stops, brightness included.
 */
package za.co.weldedor.nerodecor.chroma;

import java.util.Arrays;
import java.util.List;

/**
 * A palette-stop gradient: 2--16 stops, positions ascending within
 * [0,1], sampled and interpolated in OkLab.
 *
 * <p>Stops carry their own brightness and the blend fades it too
 * ({@link OkLab#mix}).
 */
public final class ChromaGradient {

    public static final int MAX_STOPS = 16;

    private final double[] positions; // ascending within [0,1]
    private final ChromaColor[] colors;
    private final double[][] labs;

    private ChromaGradient(double[] positions, ChromaColor[] colors) {
        this.positions = positions;
        this.colors = colors;
        // labs[i] always corresponds to colors[i].
        this.labs = new double[colors.length][];
        for (int i = 0; i < colors.length; i++) {
            labs[i] = OkLab.fromColor(colors[i]);
        }
    }

    /** Evenly spaced stops from 0 to 1. */
    public static ChromaGradient even(List<ChromaColor> stops) {
        int n = stops.size();
        double[] pos = new double[n];
        for (int i = 0; i < n; i++) {
            // The guard avoids 0/0 for a single stop, though of still rejects that list.
            pos[i] = (n == 1) ? 0 : i / (double) (n - 1);
        }
        return of(pos, stops);
    }

    /** Explicit stop positions, ascending within [0,1]. */
    public static ChromaGradient of(double[] positions, List<ChromaColor> stops) {
        int n = stops.size();
        if (n < 2 || n > MAX_STOPS || positions.length != n) {
            throw new IllegalArgumentException("gradient needs 2-16 stops");
        }
        double prev = 0.0;
        for (double p : positions) {
            // The negated comparisons also reject NaN, and prev starts at 0 so the first position
            // must be at least 0. Equal neighbours are allowed, for example {0, 0.5, 0.5, 1}.
            if (!(p >= prev) || !(p <= 1.0)) {
                throw new IllegalArgumentException("stop positions must be ascending within [0,1]");
            }
            prev = p;
        }
        for (ChromaColor c : stops) {
            if (c == null) {
                throw new IllegalArgumentException("null stop");
            }
        }
        // Copying means later edits to the caller's array or list cannot change the gradient.
        return new ChromaGradient(Arrays.copyOf(positions, n),
            stops.toArray(new ChromaColor[0]));
    }

    public int stopCount() {
        return colors.length;
    }

    /** The gradient colour at {@code t} in [0,1], clamped; honours the
     * per-stop brightness fade. */
    public ChromaColor sample(double t) {
        double u = ChromaColor.clamp01(t);
        int last = colors.length - 1;
        if (u <= positions[0]) {
            return colors[0];
        }
        if (u >= positions[last]) {
            return colors[last];
        }
        int i = 0;
        // The scan stops at the last segment whose start is at most u; for example, positions {0,
        // 0.5, 1} with u 0.75 give i = 1.
        while (i < last - 1 && u >= positions[i + 1]) {
            i++;
        }
        double span = positions[i + 1] - positions[i];
        // This guards against division by zero on a zero-width segment, taking the right-hand
        // stop.
        double f = (span <= 0) ? 1.0 : (u - positions[i]) / span;
        return OkLab.mix(labs[i], colors[i].brightness(),
            labs[i + 1], colors[i + 1].brightness(), f);
    }
}
