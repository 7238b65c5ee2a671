package za.co.weldedor.nerodecor.chroma.editor;

import java.util.Arrays;

/**
 * A flat list of coloured screen quads: five ints per rectangle (x0, y0,
 * x1, y1, argb) in one growable array that can be cleared and refilled
 * without reallocating.
 */
public final class RectList {
    /** Ints per rectangle: {@code x0, y0, x1, y1, argb}. */
    private static final int STRIDE = 5;

    /**
     * Storage starts with room for 256 rectangles and doubles when full. Clearing keeps the array,
     * so refilling an emptied list does not reallocate.
     */
    private int[] data = new int[STRIDE * 256];
    private int size;
    private final int limit;

    /** A list that silently stops growing once it holds {@code limit} rectangles. */
    public RectList(int limit) {
        this.limit = limit;
    }

    public int size() {
        return size;
    }

    public boolean full() {
        return size >= limit;
    }

    public void clear() {
        size = 0;
    }

    /** Appends a rectangle; silently ignores empty or non-positive sizes, and rects past {@code limit}. */
    public void add(int x0, int y0, int x1, int y1, int argb) {
        // Inverted or zero-area rectangles are dropped, and a full list drops new ones rather than
        // evicting old ones.
        if (x1 <= x0 || y1 <= y0 || size >= limit) {
            return;
        }
        int at = size * STRIDE;
        if (at + STRIDE > data.length) {
            data = Arrays.copyOf(data, data.length * 2);
        }
        data[at] = x0;
        data[at + 1] = y0;
        data[at + 2] = x1;
        data[at + 3] = y1;
        data[at + 4] = argb;
        size++;
    }

    /**
     * The indexed getters do not check against size, so an index at or past size() can return
     * stale data from before the last clear.
     */
    public int x0(int i) {
        return data[i * STRIDE];
    }

    public int y0(int i) {
        return data[i * STRIDE + 1];
    }

    public int x1(int i) {
        return data[i * STRIDE + 2];
    }

    public int y1(int i) {
        return data[i * STRIDE + 3];
    }

    public int argb(int i) {
        return data[i * STRIDE + 4];
    }
}
