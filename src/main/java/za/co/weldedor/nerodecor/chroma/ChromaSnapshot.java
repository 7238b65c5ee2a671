package za.co.weldedor.nerodecor.chroma;

/**
 * Full snapshot of one Chroma circuit: palette plus every coloured
 * position, as parallel arrays of position offsets and palette
 * indices.
 */
public record ChromaSnapshot(
    long network,
    /** True when this replaces the whole circuit; false to add to it. */
    boolean replace,
    int anchorX,
    int anchorY,
    int anchorZ,
    int[] palette,
    int[] offsets,
    int[] indices
) {
    public ChromaSnapshot {
        // Only offsets and indices are paired; the palette is separate and may be any length.
        if (offsets.length != indices.length) {
            throw new IllegalArgumentException("offsets/indices length mismatch");
        }
    }

    public int size() {
        return offsets.length;
    }
}
