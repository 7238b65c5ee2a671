package za.co.weldedor.nerodecor.chroma;

/**
 * A {@link ZoneProgram} that evaluates one built-in {@link EffectType} with its
 * {@link EffectParams}.
 */
public record EffectProgram(EffectType type, EffectParams params) implements ZoneProgram {

    public EffectProgram {
        // Fails at construction, so colourAt never has to deal with a missing type or params.
        if (type == null || params == null) {
            throw new IllegalArgumentException("effect program needs a type and params");
        }
    }

    @Override
    public ChromaColor colourAt(long elapsedTicks, int x, int y, int z, long seed) {
        return ChromaEffects.colourAt(type, elapsedTicks, x, y, z, seed, params);
    }

    @Override
    public boolean positionIndependent() {
        /* These effects colour every block the same at a given tick. */
        return type == EffectType.PULSE || type == EffectType.BREATHE || type == EffectType.SKY_MIRROR;
    }
}
