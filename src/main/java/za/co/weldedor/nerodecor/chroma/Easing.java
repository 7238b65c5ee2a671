package za.co.weldedor.nerodecor.chroma;

/** Easing curves mapping a clamped progress {@code t} in {@code [0,1]} to output. */
public enum Easing {
    LINEAR, EASE_IN, EASE_OUT, EASE_IN_OUT, STEP;

    /**
     * Cached because values() returns a new array on every call.
     */
    private static final Easing[] VALUES = values();

    public int id() {
        return ordinal();
    }

    /** Returns the easing with this id, or null when out of range. */
    public static Easing byId(int id) {
        return id >= 0 && id < VALUES.length ? VALUES[id] : null;
    }

    /** Applies the curve to {@code t} clamped to {@code [0,1]}. */
    public double apply(double t) {
        double u = ChromaColor.clamp01(t);
        return switch (this) {
            case LINEAR -> u;
            case EASE_IN -> u * u;
            case EASE_OUT -> 1 - (1 - u) * (1 - u);
            // Smoothstep: 0 and 1 at the ends, with zero slope at both; at 0.5 it gives 0.5.
            case EASE_IN_OUT -> u * u * (3 - 2 * u);
            // Stays 0 until progress reaches exactly 1.
            case STEP -> u >= 1 ? 1 : 0;
        };
    }
}
