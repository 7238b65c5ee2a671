package za.co.weldedor.nerodecor.chroma.client;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Frame-pacing guard for the chroma layer renderers - the pure policy half, kept free of any
 * Minecraft/GPU types.
 *
 * <p>The nearest {@link #MAX_HUBS} hubs - by squared distance to the camera - are eligible;
 * hubs past that are skipped. A spent per-frame budget walks further hubs down the degradation
 * ladder - full rate, then half rate, then skipped - while the closest hub is always served.
 */
public final class ChromaLayerBudget {
    private ChromaLayerBudget() {}

    /** What a hub is allowed this frame. */
    public enum Mode { FULL, HALF_RATE, SKIP }

    /** Hubs allowed to draw at once; further hubs are skipped. */
    public static final int MAX_HUBS = 32;

    /** Per-hub volume ceiling: a hub may hold at most this many authored blocks. */
    public static final int MAX_BLOCKS_PER_HUB = 16 * 16 * 16;

    /** Default per-frame budget. */
    public static final long FRAME_BUDGET_NANOS = 500_000L; // ~0.5 ms

    /**
     * Nearest-wins allocation. Returns one {@link Mode} per input, input-indexed. Ladder:
     *
     * <ol>
     *   <li>rank {@code >= MAX_HUBS} &rarr; SKIP (beyond the closest-32 cap)</li>
     *   <li>draw cost overflows the remaining budget &rarr; SKIP (rank 0 never does -
     *       the closest hub is always served)</li>
     *   <li>draw plus update cost overflows &rarr; HALF_RATE (charged half the update cost)</li>
     *   <li>otherwise FULL</li>
     * </ol>
     *
     * <p>Distance ties break by index.
     */
    public static Mode[] plan(double[] distSq, long[] drawNanos, long[] updateNanos, long budgetNanos) {
        int count = distSq.length;
        Integer[] order = new Integer[count];
        for (int i = 0; i < count; i++) order[i] = i;
        // Arrays.sort on objects is stable, so hubs at equal distance keep ascending index order.
        Arrays.sort(order, Comparator.comparingDouble(i -> distSq[i]));
        Mode[] out = new Mode[count];
        long spent = 0L;
        for (int rank = 0; rank < count; rank++) {
            int i = order[rank];
            if (rank >= MAX_HUBS) { out[i] = Mode.SKIP; continue; }
            long draw = Math.max(0L, drawNanos[i]);
            // Only rank 0 may exceed the budget. Every later hub must fit its draw cost inside
            // what remains, or it is skipped.
            if (rank > 0 && spent + draw > budgetNanos) { out[i] = Mode.SKIP; continue; }
            spent += draw; // rank 0 always covers itself, even over budget
            long update = Math.max(0L, updateNanos[i]);
            if (rank > 0 && spent + update > budgetNanos) {
                out[i] = Mode.HALF_RATE;
                // A half-rate hub is charged half its update cost, since it updates every other
                // frame. For example, an update of 300 ns charges 150 ns.
                spent += update / 2;
            } else {
                out[i] = Mode.FULL;
                spent += update;
            }
        }
        return out;
    }

    /** Cost-estimate EMA: 1 part new sample to 3 parts history. */
    public static long smooth(long previousNanos, long sampleNanos) {
        // With no history yet (0 or less), the first sample is taken as the estimate directly.
        if (previousNanos <= 0L) return Math.max(0L, sampleNanos);
        // For example, a previous estimate of 400 and a sample of 800 gives 400 + 400/4 = 500.
        // Integer division truncates toward zero.
        return previousNanos + (sampleNanos - previousNanos) / 4L;
    }

    /**
     * Should a hub in the given mode update this frame? {@link Mode#HALF_RATE} alternates per
     * hub, phased by the low bit of {@code hubSalt}.
     */
    public static boolean updatesOn(Mode mode, long frameIndex, long hubSalt) {
        return switch (mode) {
            case FULL -> true;
            // The salt's parity offsets the phase, so an even-salt hub updates on even frames and
            // an odd-salt hub on odd frames.
            case HALF_RATE -> ((frameIndex + (hubSalt & 1L)) & 1L) == 0L;
            case SKIP -> false;
        };
    }
}
