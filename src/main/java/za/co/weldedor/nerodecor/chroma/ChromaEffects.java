/*
 * Maps an effect type, elapsed ticks, a world position, a seed and parameters to one colour, with
 * no state between calls. colourAt turns elapsed ticks into a phase within the period, and most
 * cases turn that phase into a weight that mixPrimary uses to blend the primary colour toward the
 * secondary. Rainbow builds a hue instead, sparkle hashes the position and the current cycle to
 * choose between the two colours, and sky mirror blends the primary with the sky colour by
 * daylight.
 */
package za.co.weldedor.nerodecor.chroma;

/**
 * Dynamic lighting effects — pure colour functions of effect type,
 * elapsed time, position, seed and parameters.
 */
public final class ChromaEffects {

    private static final double TAU = 2 * Math.PI;

    private ChromaEffects() {}

    /**
     * The effect colour at one world position and one game time
     * (elapsed ticks).
     */
    public static ChromaColor colourAt(EffectType type, long elapsedTicks,
                                       int worldX, int worldY, int worldZ,
                                       long seed, EffectParams p) {
        double amp = p.amplitude() / 255.0;
        int period = p.periodTicks();
        // Phase is in [0,1) even for negative ticks; for example, 25 ticks with a period of 20
        // gives 5/20 = 0.25. A zero period makes floorMod throw ArithmeticException.
        double phase = Math.floorMod(elapsedTicks, (long) period) / (double) period;
        switch (type) {
            case PULSE -> {
                // The weight is amp·(1−(1−phase)²), which rises fast and then flattens; at phase
                // 0.5 it is 0.75·amp, and it drops back to 0 when the phase wraps.
                double decay = (1.0 - phase) * (1.0 - phase);
                return mixPrimary(p, amp * (1.0 - decay));
            }
            case BREATHE -> {
                // A raised cosine that is 0 at phase 0 and 1 at phase 0.5.
                double w = 0.5 - 0.5 * StrictMath.cos(TAU * phase);
                return mixPrimary(p, amp * w);
            }
            case CHASE -> {
                // A sawtooth that moves along the axis; for example, coordinate 3, wavelength 4
                // and phase 0.25 give frac(0.75−0.25) = 0.5.
                double s = frac(axisCoord(p.axis(), worldX, worldY, worldZ)
                    / (double) p.wavelength() - phase);
                return mixPrimary(p, amp * s);
            }
            case AXIS_WAVE -> {
                // This uses the same travelling term as chase, smoothed by a raised cosine; no
                // frac is needed because cos is periodic.
                double s = axisCoord(p.axis(), worldX, worldY, worldZ)
                    / (double) p.wavelength() - phase;
                return mixPrimary(p, amp * (0.5 - 0.5 * StrictMath.cos(TAU * s)));
            }
            case RADIAL_RIPPLE -> {
                // The distance is measured from world origin; working in doubles keeps the squares
                // from overflowing int.
                double d = StrictMath.sqrt((double) worldX * worldX
                    + (double) worldY * worldY + (double) worldZ * worldZ);
                double s = d / p.wavelength() - phase;
                return mixPrimary(p, amp * (0.5 - 0.5 * StrictMath.cos(TAU * s)));
            }
            case RAINBOW -> {
                // Hue advances with both time and position, amplitude acts as saturation, and
                // value is fixed at 1.
                double hue = frac(phase
                    + axisCoord(p.axis(), worldX, worldY, worldZ) / (double) p.wavelength());
                return ChromaColor.fromHsv(hue, amp, 1.0, p.primary().brightness());
            }
            case SPARKLE -> {
                return sparkle(elapsedTicks, worldX, worldY, worldZ, seed, p);
            }
            case SKY_MIRROR -> {
                // Daylight 0–15 becomes a fraction from 0 to 1, so at 15 the result is the sky
                // colour.
                double daylight = p.daylight() / 15.0;
                return OkLab.mix(p.primaryLab, p.primary().brightness(),
                    p.skyLab, p.sky().brightness(), daylight);
            }
            default -> throw new IllegalStateException("unknown effect");
        }
    }

    private static ChromaColor sparkle(long elapsed, int x, int y, int z,
                                       long seed, EffectParams p) {
        // The position hash sets a per-position offset so cycle boundaries differ between
        // positions; each cycle rerolls.
        long period = p.periodTicks();
        // Per-position phase offset: positions don't flash in lockstep.
        long posHash = mix64(seed
            ^ x * 0x9E3779B97F4A7C15L
            ^ y * 0xC2B2AE3D27D4EB4FL
            ^ z * 0x165667B19E3779F9L);
        long offset = Math.floorMod(posHash, period);
        long cycle = Math.floorDiv(elapsed + offset, period);
        long h = mix64(posHash ^ cycle * 0xD6E8FEB86659FD93L);
        // The top 24 bits divided by 2^24 give a roll in [0,1); density 64 lights about a quarter
        // of cycles.
        double roll = (h >>> 40) / (double) (1L << 24);
        boolean lit = roll < p.density() / 255.0;
        return lit ? p.secondary() : p.primary();
    }

    private static ChromaColor mixPrimary(EffectParams p, double towardsSecondary) {
        // Weights at or beyond the ends return the stored colour exactly, without blending.
        if (towardsSecondary <= 0) {
            return p.primary();
        }
        if (towardsSecondary >= 1) {
            return p.secondary();
        }
        return OkLab.mix(p.primaryLab, p.primary().brightness(),
            p.secondaryLab, p.secondary().brightness(), towardsSecondary);
    }

    static int axisCoord(int axis, int x, int y, int z) {
        // Any axis value other than X or Y selects z.
        return axis == EffectParams.AXIS_X ? x : axis == EffectParams.AXIS_Y ? y : z;
    }

    static double frac(double v) {
        // The result is in [0,1) for negatives too; for example, −0.25 gives 0.75.
        return v - StrictMath.floor(v);
    }

    static long mix64(long v) {
        // This adds a constant, then runs two xor-shift-multiply rounds and a final xor-shift,
        // spreading input bits across the result.
        long z = v + 0x9E3779B97F4A7C15L;
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        return z ^ (z >>> 31);
    }
}
