package za.co.weldedor.nerodecor.chroma;

/**
 * The built-in zone effects.
 *
 * <p>An effect's id is its ordinal.
 */
public enum EffectType {
    PULSE,
    BREATHE,
    CHASE,
    AXIS_WAVE,
    RADIAL_RIPPLE,
    RAINBOW,
    SPARKLE,
    SKY_MIRROR;

    /**
     * Cached because values() clones the array on every call.
     */
    private static final EffectType[] VALUES = values();

    /**
     * Ids follow declaration order, so new constants go at the end and none may be reordered or
     * removed, or stored ids would decode to a different effect.
     */
    public int id() {
        return ordinal();
    }

    /**
     * Unknown ids decode as {@code null}.
     */
    public static EffectType byId(int id) {
        // Callers must handle null for negative or too-large ids.
        return id >= 0 && id < VALUES.length ? VALUES[id] : null;
    }
}
