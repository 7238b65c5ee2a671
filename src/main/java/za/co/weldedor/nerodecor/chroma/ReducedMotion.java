package za.co.weldedor.nerodecor.chroma;

/**
 * What Reduced Motion does to a scene: effects run slower and quieter, anything else is left
 * as it is.
 */
public final class ReducedMotion {

    private ReducedMotion() {
    }

    /** Periods are stretched by this factor. */
    public static final int PERIOD_FACTOR = 4;

    /** No effect under Reduced Motion runs faster than this. */
    public static final int MIN_PERIOD_TICKS = 40;

    /** Amplitude and density are scaled by this. */
    public static final double INTENSITY_FACTOR = 0.5;

    /**
     * The period stretched by {@link #PERIOD_FACTOR} (at least {@link #MIN_PERIOD_TICKS}), with
     * {@code amplitude} and {@code density} scaled by {@link #INTENSITY_FACTOR}.
     */
    public static EffectParams calmer(EffectParams params) {
        // A long product, then at least 40: period 5 gives 20, which is raised to 40; period 20000
        // gives 80000, which the clamp below cuts to 65535.
        long period = StrictMath.max((long) params.periodTicks() * PERIOD_FACTOR, MIN_PERIOD_TICKS);
        /* Kept within the largest valid period. */
        return params.toBuilder()
                .periodTicks((int) StrictMath.min(period, EffectParams.MAX_PERIOD))
                .amplitude((int) StrictMath.round(params.amplitude() * INTENSITY_FACTOR))
                .density((int) StrictMath.round(params.density() * INTENSITY_FACTOR))
                .build();
    }

    /** Only effect programs are calmed; any other program is returned unchanged. */
    public static ZoneProgram calmer(ZoneProgram program) {
        if (program instanceof EffectProgram e) {
            return new EffectProgram(e.type(), calmer(e.params()));
        }
        return program;
    }
}
