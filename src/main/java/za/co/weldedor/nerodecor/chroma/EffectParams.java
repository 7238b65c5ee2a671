/*
 * Holds one immutable set of effect settings: two colours, a sky colour and six bounded integers,
 * assembled through a mutable Builder whose build() hands them to the private constructor. The
 * constructor runs validate on the integers, refuses null colours with IllegalArgumentException,
 * and derives the three OkLab arrays once. toBuilder copies every setting into a fresh Builder, so
 * a caller can change a few fields and build a new, again validated, instance. equals and hashCode
 * cover the nine settings but not the derived arrays.
 */
package za.co.weldedor.nerodecor.chroma;

/**
 * Knobs shared by every {@link EffectType}; each effect reads the ones it needs.
 *
 * <p>The OkLab forms of the three colours are computed once, at construction.
 */
public final class EffectParams {

    /**
     * Period range in ticks: validate refuses zero and anything above 0xFFFF.
     */
    public static final int MIN_PERIOD = 1;
    public static final int MAX_PERIOD = 0xFFFF;
    /** Upper bound of {@code amplitude} and {@code density}. */
    public static final int MAX_UNIT = 0xFF;

    /**
     * Axis codes; validate accepts exactly 0, 1 and 2.
     */
    public static final int AXIS_X = 0;
    public static final int AXIS_Y = 1;
    public static final int AXIS_Z = 2;

    public static final int MIN_WAVELENGTH = 1;
    public static final int MAX_WAVELENGTH = 0xFF;

    /**
     * daylight runs 0..15, and the builder default is this maximum.
     */
    public static final int MAX_DAYLIGHT = 0xF;

    private final ChromaColor primary;
    private final ChromaColor secondary;
    private final int periodTicks;
    private final int amplitude;
    private final int axis;
    private final int wavelength;
    private final int density;
    private final ChromaColor sky;
    private final int daylight;
    /**
     * OkLab {L, a, b} of primary, secondary and sky, package-private and derived in the
     * constructor; equals and hashCode leave them out.
     */
    final double[] primaryLab;
    final double[] secondaryLab;
    final double[] skyLab;

    private EffectParams(Builder b) {
        // Ranges are checked before colours, so when both are bad the range reason becomes the
        // message; a fault only in the colours reports "null colour".
        String problem = validate(b.periodTicks, b.amplitude, b.axis, b.wavelength, b.density, b.daylight);
        if (problem != null || b.primary == null || b.secondary == null || b.sky == null) {
            throw new IllegalArgumentException(problem != null ? problem : "null colour");
        }
        primary = b.primary;
        secondary = b.secondary;
        periodTicks = b.periodTicks;
        amplitude = b.amplitude;
        axis = b.axis;
        wavelength = b.wavelength;
        density = b.density;
        sky = b.sky;
        daylight = b.daylight;
        primaryLab = OkLab.fromColor(primary);
        secondaryLab = OkLab.fromColor(secondary);
        skyLab = OkLab.fromColor(sky);
    }

    /** Null when the values are in range, otherwise a short reason. */
    public static String validate(int periodTicks, int amplitude, int axis, int wavelength,
                                  int density, int daylight) {
        // Checks run in a fixed order and return the first failing reason, e.g. period 0 with axis
        // 5 reports only the period.
        if (periodTicks < MIN_PERIOD || periodTicks > MAX_PERIOD) {
            return "period out of range";
        }
        if (amplitude < 0 || amplitude > MAX_UNIT
                || density < 0 || density > MAX_UNIT) {
            return "amplitude/density out of range";
        }
        if (axis < AXIS_X || axis > AXIS_Z) {
            return "axis out of range";
        }
        if (wavelength < MIN_WAVELENGTH || wavelength > MAX_WAVELENGTH) {
            return "wavelength out of range";
        }
        if (daylight < 0 || daylight > MAX_DAYLIGHT) {
            return "daylight out of range";
        }
        return null;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Copies all nine settings; build() on the result validates again and recomputes the OkLab
     * arrays, so toBuilder().build() equals this.
     */
    public Builder toBuilder() {
        return new Builder()
                .primary(primary).secondary(secondary)
                .periodTicks(periodTicks).amplitude(amplitude).axis(axis)
                .wavelength(wavelength).density(density)
                .sky(sky).daylight(daylight);
    }

    public ChromaColor primary() {
        return primary;
    }

    public ChromaColor secondary() {
        return secondary;
    }

    public int periodTicks() {
        return periodTicks;
    }

    public int amplitude() {
        return amplitude;
    }

    public int axis() {
        return axis;
    }

    public int wavelength() {
        return wavelength;
    }

    public int density() {
        return density;
    }

    public ChromaColor sky() {
        return sky;
    }

    public int daylight() {
        return daylight;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof EffectParams p)) {
            return false;
        }
        return p.primary.equals(primary) && p.secondary.equals(secondary)
                && p.periodTicks == periodTicks && p.amplitude == amplitude && p.axis == axis
                && p.wavelength == wavelength && p.density == density
                && p.sky.equals(sky) && p.daylight == daylight;
    }

    @Override
    public int hashCode() {
        // Folds the same nine fields that equals compares, multiplying by 31 at each step; int
        // overflow simply wraps, which does not matter for a hash.
        int h = primary.hashCode();
        h = h * 31 + secondary.hashCode();
        h = h * 31 + periodTicks;
        h = h * 31 + amplitude;
        h = h * 31 + axis;
        h = h * 31 + wavelength;
        h = h * 31 + density;
        h = h * 31 + sky.hashCode();
        return h * 31 + daylight;
    }

    /**
     * Mutable and unchecked: setters accept any value, and bad values fail only at build().
     */
    public static final class Builder {
        /**
         * The default integers all lie inside their validate ranges.
         */
        private ChromaColor primary = ChromaColor.WHITE;
        private ChromaColor secondary = ChromaColor.BLACK;
        private int periodTicks = 40;
        private int amplitude = MAX_UNIT;
        private int axis = AXIS_X;
        private int wavelength = 8;
        private int density = 32;
        private ChromaColor sky = ChromaColor.of(120, 167, 255);
        private int daylight = MAX_DAYLIGHT;

        private Builder() {
        }

        public Builder primary(ChromaColor c) {
            this.primary = c;
            return this;
        }

        public Builder secondary(ChromaColor c) {
            this.secondary = c;
            return this;
        }

        public Builder periodTicks(int v) {
            this.periodTicks = v;
            return this;
        }

        public Builder amplitude(int v) {
            this.amplitude = v;
            return this;
        }

        public Builder axis(int v) {
            this.axis = v;
            return this;
        }

        public Builder wavelength(int v) {
            this.wavelength = v;
            return this;
        }

        public Builder density(int v) {
            this.density = v;
            return this;
        }

        public Builder sky(ChromaColor c) {
            this.sky = c;
            return this;
        }

        public Builder daylight(int v) {
            this.daylight = v;
            return this;
        }

        /**
         * Throws IllegalArgumentException for any out-of-range value or null colour; the builder
         * keeps its values, so it can be corrected and built again.
         */
        public EffectParams build() {
            return new EffectParams(this);
        }
    }
}
