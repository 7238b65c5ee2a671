/*
 * Packs and unpacks block offsets from the controller, each in -512..511, as 10-bit
 * two's-complement fields of one int: x in bits 20-29, y in 10-19, z in 0-9. pack rejects offsets
 * out of range, and the x, y and z readers restore the sign.
 */
package za.co.weldedor.nerodecor.chroma;

/**
 * A block's position packed relative to the controller: three signed 10-bit fields in an int,
 * with the top two bits zero.
 */
public final class RelativePos {

    public static final int MIN = -512;
    public static final int MAX = 511;

    private static final int BITS = 10;
    private static final int MASK = (1 << BITS) - 1;

    private RelativePos() {
    }

    public static boolean inRange(int dx, int dy, int dz) {
        return dx >= MIN && dx <= MAX && dy >= MIN && dy <= MAX && dz >= MIN && dz <= MAX;
    }

    public static int pack(int dx, int dy, int dz) {
        if (!inRange(dx, dy, dz)) {
            throw new IllegalArgumentException("offset out of range");
        }
        // Example: pack(-1, 2, 3) gives 0x3FF00803, because the mask keeps only the low 10 bits
        // and -1 becomes 0x3FF.
        return ((dx & MASK) << (BITS * 2)) | ((dy & MASK) << BITS) | (dz & MASK);
    }

    public static boolean isValid(int packed) {
        return packed >>> (BITS * 3) == 0;
    }

    public static int x(int packed) {
        return signExtend(packed >>> (BITS * 2));
    }

    public static int y(int packed) {
        return signExtend(packed >>> BITS);
    }

    public static int z(int packed) {
        return signExtend(packed);
    }

    private static int signExtend(int field) {
        // Shifting left by 22 puts the field's top bit at bit 31, and the arithmetic shift back
        // copies it, so 0x3FF reads as -1.
        return (field & MASK) << (32 - BITS) >> (32 - BITS);
    }
}
