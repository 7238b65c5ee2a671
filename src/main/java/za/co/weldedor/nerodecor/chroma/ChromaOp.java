package za.co.weldedor.nerodecor.chroma;

/**
 * One structural operation inside a batch.
 *
 * <p>A batch is the set of these applied atomically, as one undo.
 */
public record ChromaOp(ChromaOp.Kind kind, int target, int value) {

    public enum Kind {
        /** Set record at {@code relativePos(target)} to palette index {@code value}. */
        SET_INDEX,
        /** Set palette entry {@code target} to packed colour {@code value}; append if {@code target == size}. */
        SET_PALETTE_ENTRY,
        /** Set zone {@code value} for record at {@code relativePos(target)}. */
        ASSIGN_ZONE;

        /**
         * Cached because values() returns a new array on each call; ids are ordinals, so
         * reordering constants changes the wire ids.
         */
        private static final Kind[] VALUES = values();

        public int id() { return ordinal(); }

        public static Kind byId(int id) {
            return (id >= 0 && id < VALUES.length) ? VALUES[id] : null;
        }
    }

    /** Op with target = packed relative position, value = palette index. */
    public static ChromaOp setIndex(int packedPos, int paletteIndex) {
        return new ChromaOp(Kind.SET_INDEX, packedPos, paletteIndex);
    }

    /** Op with target = palette index, value = packed colour. */
    public static ChromaOp setPaletteEntry(int paletteIndex, ChromaColor color) {
        return new ChromaOp(Kind.SET_PALETTE_ENTRY, paletteIndex, color.packed());
    }

    /** Op with target = packed relative position, value = zone index. */
    public static ChromaOp assignZone(int packedPos, int zone) {
        return new ChromaOp(Kind.ASSIGN_ZONE, packedPos, zone);
    }

    /**
     * Validate against the ceilings. Whether earlier palette ops grow
     * the palette in time for a set-index op is a batch-level check.
     */
    public boolean isValid() {
        if (kind == null) {
            return false;
        }
        return switch (kind) {
            // The palette index must fit 0 to 255; whether that entry exists yet is left to the
            // batch check.
            case SET_INDEX -> RelativePos.isValid(target) && value >= 0 && value < ChromaPalette.MAX_ENTRIES;
            case SET_PALETTE_ENTRY -> target >= 0 && target < ChromaPalette.MAX_ENTRIES
                // reserved high bits must stay zero
                && ChromaColor.isValidPacked(value);
            // Zones are limited to 0 to 31.
            case ASSIGN_ZONE -> RelativePos.isValid(target) && value >= 0 && value < ZoneAssignment.MAX_ZONES;
        };
    }
}
