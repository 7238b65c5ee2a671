package za.co.weldedor.nerodecor.chroma.server;

/**
 * Packing of a level block position into one {@code long}, in the standard
 * Minecraft layout: x (26 bits) in the high word, z (26 bits) next, y (12
 * bits) in the low bits. Being a pure function of the position, two network
 * records referencing the same block always agree on its key.
 */
public final class ChromaPos {
    private static final int XZ_BITS = 26;

    private static final int Y_BITS = 12;

    private static final long XZ_MASK = (1L << XZ_BITS) - 1;

    private static final long Y_MASK = (1L << Y_BITS) - 1;

    private static final int Z_OFFSET = Y_BITS;

    private static final int X_OFFSET = Y_BITS + XZ_BITS;

    private ChromaPos() {}

    public static long pack(int x, int y, int z) {
        // Each coordinate is masked to its width, so out-of-range values wrap silently instead of
        // spilling into neighbouring fields.
        return ((x & XZ_MASK) << X_OFFSET)
                | (y & Y_MASK)
                | ((z & XZ_MASK) << Z_OFFSET);
    }

    public static int x(long packed) {
        // Shifting left then arithmetic-right sign-extends the 26-bit field, so negative x comes
        // back negative, e.g. x=-1 packs as 0x3FFFFFF and unpacks to -1.
        return (int) (packed << (64 - X_OFFSET - XZ_BITS) >> (64 - XZ_BITS));
    }

    public static int y(long packed) {
        // y is the low 12 bits, sign-extended, so only y in [-2048, 2047] round-trips.
        return (int) (packed << (64 - Y_BITS) >> (64 - Y_BITS));
    }

    public static int z(long packed) {
        return (int) (packed << (64 - Z_OFFSET - XZ_BITS) >> (64 - XZ_BITS));
    }
}
