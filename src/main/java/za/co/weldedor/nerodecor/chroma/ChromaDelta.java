package za.co.weldedor.nerodecor.chroma;

/**
 * Incremental network update for one Chroma circuit: only the palette
 * entries and positions that changed.
 *
 * <p>Palette changes are {@code (index, packed colour)} pairs held in
 * parallel arrays; position changes likewise pair each offset with its
 * palette index.
 */
public record ChromaDelta(
    long network,
    /** True when the receiver should wipe its state and await a snapshot. */
    boolean clear,
    int[] paletteIndices,
    int[] paletteColors,
    /** Changed positions. */
    int[] offsets,
    /** Parallel palette index of each changed position. */
    int[] indices
) {

    /**
     * Sentinel for a position with no palette index.
     */
    public static final int UNLINKED = -1;

    public ChromaDelta {
        // Palette and position changes are parallel arrays, so each pair must have matching
        // lengths or the entries misalign.
        if (paletteIndices.length != paletteColors.length
            || offsets.length != indices.length) {
            throw new IllegalArgumentException("delta array length mismatch");
        }
    }

    /** A delta that means "wipe and await the next snapshot". */
    public static ChromaDelta clear(long network) {
        return new ChromaDelta(network, true, new int[0], new int[0],
            new int[0], new int[0]);
    }

    public boolean isEmpty() {
        // A clear delta is never empty, even with no entries, because it still tells the receiver
        // to wipe its state.
        return !clear && paletteIndices.length == 0 && offsets.length == 0;
    }
}
