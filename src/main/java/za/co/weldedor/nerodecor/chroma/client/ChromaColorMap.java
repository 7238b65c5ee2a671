package za.co.weldedor.nerodecor.chroma.client;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Per-block ARGB storage for Chroma Blocks, held in client memory.
 *
 * <p>Stored as one {@code int[4096]} per populated 16&sup3; section
 * ({@code y*256 + z*16 + x}), with a per-section "# of authored blocks" counter that lets
 * {@link #set(int, int, int, int)} drop a section the instant its counter hits zero
 * - no full scan.
 */
public final class ChromaColorMap {
    /** One 16&sup3; section holds 4096 blocks ({@code 16x16x16}). */
    private static final int CELLS = 16 * 16 * 16;

    /** {@link #sectionKey} packs each integer section coordinate into one {@code long}:
        X in the top 22 bits, Z in the 22 bits below it and Y in the low 20 bits. */
    private static final long MASK_HORIZONTAL_SECTIONS = (1L << 22) - 1; // 22 bits - X, Z
    private static final long MASK_VERTICAL_SECTIONS = (1L << 20) - 1; // 20 bits - Y
    private static final int SHIFT_Z_SECTION = 20;
    private static final int SHIFT_X_SECTION = 42;

    /** Packs a block coordinate's section triple into one long; see {@link #sectionX}/etc for
        the inverse. */
    public static long sectionKey(int x, int y, int z) {
        // Arithmetic shift floors, so negative block coordinates land in the section below zero: x
        // = -1 gives section -1, x = 15 gives 0, x = 16 gives 1.
        return sectionKeyOf(x >> 4, y >> 4, z >> 4);
    }

    /** Packs an integer section triple directly. */
    public static long sectionKeyOf(int sx, int sy, int sz) {
        // Each coordinate is masked to its field width before shifting, so a negative value cannot
        // smear its sign bits into the other fields.
        return ((sx & MASK_HORIZONTAL_SECTIONS) << SHIFT_X_SECTION)
                | (sy & MASK_VERTICAL_SECTIONS)
                | ((sz & MASK_HORIZONTAL_SECTIONS) << SHIFT_Z_SECTION);
    }

    /** Inverse of {@link #sectionKey} for the X section coordinate (arithmetic right-shift to sign
        -extend the 22-bit field). */
    public static int sectionX(long sectionKey) {
        // X sits in the top bits, so a plain arithmetic shift both extracts it and restores its
        // sign.
        return (int) (sectionKey >> SHIFT_X_SECTION);
    }

    /** Inverse of {@link #sectionKey} for the Y section coordinate. */
    public static int sectionY(long sectionKey) {
        // Shifting left by 44 puts Y's 20-bit field at the top, and the arithmetic shift back
        // sign-extends it, so a Y of -1 round-trips as -1.
        return (int) (sectionKey << (64 - SHIFT_Z_SECTION) >> (64 - SHIFT_Z_SECTION));
    }

    /** Inverse of {@link #sectionKey} for the Z section coordinate. */
    public static int sectionZ(long sectionKey) {
        // Shifting left by 22 drops X, then shifting right by 42 keeps only Z's 22 bits,
        // sign-extended.
        return (int) (sectionKey << (64 - SHIFT_X_SECTION) >> SHIFT_X_SECTION);
    }

    private final Map<Long, int[]> sections = new ConcurrentHashMap<>();
    /** Parallel per-section running authored-block count (see {@link #set}). */
    private final Map<Long, Integer> counts = new ConcurrentHashMap<>();

    private static int cell(int x, int y, int z) {
        // Masking with 15 keeps only the position inside the section, which also works for
        // negatives: x = -1 maps to cell column 15.
        return ((y & 15) << 8) | ((z & 15) << 4) | (x & 15);
    }

    /** Packed ARGB color authored at the given block, or {@code 0} if unauthored/unloaded -
        authored colors always carry alpha {@code ff}, so {@code 0} never collides with one. */
    public int argbAt(int x, int y, int z) {
        int[] section = sections.get(sectionKey(x, y, z));
        return section == null ? 0 : section[cell(x, y, z)];
    }

    /**
     * Writes one block's color, dropping its containing section the moment its
     * authored-count transitions to zero. Returns {@code true} only for a genuine change;
     * a same-value write returns {@code false}.
     *
     * <p>A negative {@code rgb} erases the block back to absent.
     */
    public boolean set(int x, int y, int z, int rgb) {
        long key = sectionKey(x, y, z);
        // Any non-negative rgb becomes opaque, so rgb 0 stores 0xFF000000 (opaque black) rather
        // than erasing. Only a negative value stores the absent marker 0.
        int packed = rgb < 0 ? 0 : (0xFF000000 | (rgb & 0x00FFFFFF));
        int[] section = sections.get(key);
        if (section == null) {
            if (packed == 0) return false; // already absent and staying absent - nothing to change
            // The new section is not counted yet; the delta below adds its first block.
            section = new int[CELLS];
            sections.put(key, section);
        }
        int cell = cell(x, y, z);
        int prev = section[cell];
        if (prev == packed) return false; // no-op
        section[cell] = packed;
        // This is +1 when an empty cell gains a color, -1 when a colored cell is erased, and 0 for
        // a recolor, which leaves the count unchanged.
        int delta = (prev == 0 ? 1 : 0) - (packed == 0 ? 1 : 0);
        if (delta != 0) {
            int newCount = counts.getOrDefault(key, 0) + delta;
            // When the last authored block goes, both maps drop the key, so an absent section
            // always means every cell reads 0.
            if (newCount <= 0) {
                counts.remove(key);
                sections.remove(key);
            } else {
                counts.put(key, newCount);
            }
        }
        return true;
    }

    public int sectionCount() {
        return sections.size();
    }

    public void clear() {
        sections.clear();
        counts.clear();
    }
}
