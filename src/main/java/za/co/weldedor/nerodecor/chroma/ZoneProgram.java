package za.co.weldedor.nerodecor.chroma;

/** What a zone's colour does over time. */
public sealed interface ZoneProgram permits Timeline, EffectProgram {

    /**
     * The zone's colour at the given point. Position-independent programs
     * ignore the coordinates.
     *
     * @param elapsedTicks animation time in game ticks
     */
    ChromaColor colourAt(long elapsedTicks, int worldX, int worldY, int worldZ, long seed);

    /** Whether the colour is the same at every position at any instant. */
    boolean positionIndependent();
}
