package za.co.weldedor.nerodecor.chroma;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Pure per-network last-sent mirror that decides what the server sends next:
 * the first packet, and any packet after a moved anchor or a shrunk palette,
 * is a <b>snapshot</b>; steady state is <b>deltas</b> against the last-sent
 * state.
 *
 * <p>It also owns the sync <b>rate cap</b>: a {@link #due due} gate that clamps
 * flushes to {@link #MIN_INTERVAL_NANOS}, and a {@link #markDirty dirty} bit so
 * an unchanged network flushes nothing.
 *
 * <p>It uses no Minecraft types.
 */
public final class ChromaSyncState {

    /** Minimum nanos between flushes (500 ms). */
    public static final long MIN_INTERVAL_NANOS = 500_000_000L;

    private final long network;
    private final Map<Integer, Integer> shadow = new HashMap<>();
    private int[] palette = new int[0];
    private boolean sent;
    /**
     * Starts dirty so the first due() call returns true.
     */
    private boolean dirty = true; // so the first flush is due
    private int anchorX;
    private int anchorY;
    private int anchorZ;
    private boolean flushed;
    private long lastFlush;

    public ChromaSyncState(long network) {
        this.network = network;
    }

    public long network() {
        return network;
    }

    /** Marks the authoritative state as changed so the next flush sends something. */
    public void markDirty() {
        this.dirty = true;
    }

    public boolean isDirty() {
        return dirty;
    }

    public boolean hasSent() {
        return sent;
    }

    /** True when a flush is allowed: dirty and past the rate-cap interval. */
    public boolean due(long nowNanos) {
        // The very first flush is never rate-limited, because no lastFlush exists yet.
        return dirty && (!flushed || nowNanos - lastFlush >= MIN_INTERVAL_NANOS);
    }

    /**
     * A flush result: the kind of packet to send; {@code delta} is set only
     * for {@link Kind#DELTA}.
     */
    public record Flush(Kind kind, ChromaDelta delta) {
    }

    public enum Kind { NONE, SNAPSHOT, DELTA }

    /**
     * Computes what to send for the current authoritative state and updates the
     * shadow to match. It clears the dirty bit.
     *
     * @param current  sparse authoritative blocks (blocks gone since the last send become -1)
     * @param colours  the authoritative palette, one packed ARGB per index
     */
    public Flush flush(long nowNanos, int anchorX, int anchorY, int anchorZ,
                       Map<Integer, Integer> current, int[] colours) {
        // State is marked flushed before the diff is computed, so the rate cap counts this call
        // even when the result is NONE.
        this.dirty = false;
        this.flushed = true;
        this.lastFlush = nowNanos;

        boolean reanchored = anchorX != this.anchorX || anchorY != this.anchorY || anchorZ != this.anchorZ;
        // Relative offsets and palette indices are only meaningful against the anchor and palette
        // they were sent with, so any of these cases rebuilds from scratch.
        if (!sent || reanchored || colours.length < palette.length) {
            // First send, a moved anchor, or a shrunk palette: rebuild with a
            // self-anchored snapshot so relatives stay meaningful.
            adopt(anchorX, anchorY, anchorZ, current, colours);
            sent = true;
            return new Flush(Kind.SNAPSHOT, null);
        }

        // Steady state: ship only the diff.
        List<Integer> pIdx = new ArrayList<>();
        List<Integer> pCol = new ArrayList<>();
        for (int i = 0; i < colours.length; i++) {
            if (i >= palette.length || palette[i] != colours[i]) {
                pIdx.add(i);
                pCol.add(colours[i]);
            }
        }
        List<Integer> offs = new ArrayList<>();
        List<Integer> idxs = new ArrayList<>();
        for (Map.Entry<Integer, Integer> e : current.entrySet()) {
            Integer before = shadow.get(e.getKey());
            // Null before means a new block; equals on the boxed value also catches a changed
            // index.
            if (!e.getValue().equals(before)) {
                offs.add(e.getKey());
                idxs.add(e.getValue());
            }
        }
        // Keys the shadow has but current lacks were removed and are sent as index -1.
        for (Integer rel : shadow.keySet()) {
            if (!current.containsKey(rel)) {
                offs.add(rel);
                idxs.add(-1);
            }
        }

        // The shadow must be updated after both diffs, since they compare against the previous
        // send.
        adopt(anchorX, anchorY, anchorZ, current, colours);
        if (pIdx.isEmpty() && offs.isEmpty()) return new Flush(Kind.NONE, null);
        return new Flush(Kind.DELTA, new ChromaDelta(
            network, false, ints(pIdx), ints(pCol), ints(offs), ints(idxs)));
    }

    /** Forces a fresh snapshot on the next flush. */
    public void reset() {
        this.sent = false;
        this.dirty = true;
    }

    private void adopt(int ax, int ay, int az, Map<Integer, Integer> current, int[] colours) {
        this.anchorX = ax;
        this.anchorY = ay;
        this.anchorZ = az;
        shadow.clear();
        shadow.putAll(current);
        // Cloned so later changes to the caller's array cannot alter the last-sent palette.
        this.palette = colours.clone();
    }

    // ----- shadow accessors -----

    public int anchorX() {
        return anchorX;
    }

    public int anchorY() {
        return anchorY;
    }

    public int anchorZ() {
        return anchorZ;
    }

    public int[] shadowPalette() {
        return Arrays.copyOf(palette, palette.length);
    }

    /** Sparse {@code [offsets, indices]} of the last-sent authoritative state. */
    public int[][] shadowBlocks() {
        int[] offsets = new int[shadow.size()];
        int[] indices = new int[shadow.size()];
        int i = 0;
        for (Map.Entry<Integer, Integer> e : shadow.entrySet()) {
            offsets[i] = e.getKey();
            indices[i++] = e.getValue();
        }
        return new int[][] {offsets, indices};
    }

    private static int[] ints(List<Integer> list) {
        int[] out = new int[list.size()];
        for (int i = 0; i < out.length; i++) out[i] = list.get(i);
        return out;
    }
}
