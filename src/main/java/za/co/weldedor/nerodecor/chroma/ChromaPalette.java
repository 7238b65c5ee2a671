package za.co.weldedor.nerodecor.chroma;

import java.util.ArrayList;
import java.util.List;

/**
 * The authoring palette: up to 256 colours with stable indices.
 *
 * <p>Adding a colour to a full palette is refused rather than
 * reflowing existing entries.
 */
public final class ChromaPalette {

    public static final int MAX_ENTRIES = 256;

    private final List<ChromaColor> entries = new ArrayList<>();

    public int size() {
        return entries.size();
    }

    /** Whether appending is refused. */
    public boolean isFull() {
        return entries.size() >= MAX_ENTRIES;
    }

    public boolean isValidIndex(int index) {
        return index >= 0 && index < entries.size();
    }

    public ChromaColor get(int index) {
        if (!isValidIndex(index)) {
            throw new IndexOutOfBoundsException(
                "palette index " + index + " of " + entries.size());
        }
        return entries.get(index);
    }

    /** The index of the exact colour, or {@code -1}. */
    public int indexOf(ChromaColor color) {
        // Matches by equals, so the same RGB at another brightness counts as a different entry.
        return entries.indexOf(color);
    }

    /**
     * Index of {@code color}, appending it if absent. Returns
     * {@code -1} when the palette is full and the colour is new.
     */
    public int addOrFind(ChromaColor color) {
        if (color == null) {
            throw new IllegalArgumentException("null colour");
        }
        int existing = indexOf(color);
        if (existing >= 0) {
            return existing;
        }
        if (isFull()) {
            // Returns -1 instead of throwing so callers can keep using an existing colour.
            return -1;
        }
        entries.add(color);
        return entries.size() - 1;
    }

    /**
     * Replace an existing entry, or append at {@code index == size}.
     * A rewritten entry keeps its index. Out of range (a gap) is
     * refused.
     *
     * @return whether the write was accepted
     */
    public boolean set(int index, ChromaColor color) {
        // Both the current size and the 256 limit bound the index, so writing at size 256 is
        // refused.
        if (color == null || index < 0 || index > entries.size()
            || index >= MAX_ENTRIES) {
            return false;
        }
        if (index == entries.size()) {
            entries.add(color);
        } else {
            entries.set(index, color);
        }
        return true;
    }

    /** The colours as packed ints, in index order. */
    public int[] toPacked() {
        int[] out = new int[entries.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = entries.get(i).packed();
        }
        return out;
    }

    /**
     * Rebuild from packed ints. {@code null} on a missing or over-full
     * array, or on any value with reserved bits set.
     */
    public static ChromaPalette fromPacked(int[] packed) {
        // A null array and an over-full array both return null, as does a bad entry, so the caller
        // gets the whole palette or none.
        if (packed == null || packed.length > MAX_ENTRIES) {
            return null;
        }
        ChromaPalette palette = new ChromaPalette();
        for (int p : packed) {
            // reserved bits above the brightness must be zero
            if (!ChromaColor.isValidPacked(p)) {
                return null;
            }
            palette.entries.add(ChromaColor.fromPacked(p));
        }
        return palette;
    }
}
