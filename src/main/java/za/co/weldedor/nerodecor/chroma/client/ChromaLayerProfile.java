/*
 * Records frame and update timings in nanoseconds and reports their mean and 99th percentile in
 * milliseconds. It also tracks whether any hub received a non-FULL budget mode, and the largest
 * block and quad counts seen. The package-private recorders append samples to arrays that double
 * when full, and the public getters read them without clearing anything.
 */
package za.co.weldedor.nerodecor.chroma.client;

import java.util.Arrays;

/**
 * Chroma layer telemetry: frame-cost and update-cost samples plus budget counters (whether any
 * hub degraded, the largest layer seen). Samples store raw nanoseconds in growable primitive
 * arrays.
 */
public final class ChromaLayerProfile {
    private long[] frames = new long[1024];
    private int frameCount;
    private long[] updates = new long[256];
    private int updateCount;
    private boolean degraded;
    private int maxBlocks;
    private int maxQuads;

    void frame(long nanos) {
        // Capacity doubles when the array is full, so the 1025th frame sample grows the array from
        // 1024 to 2048 slots.
        if (frameCount == frames.length) frames = Arrays.copyOf(frames, frames.length * 2);
        frames[frameCount++] = Math.max(0L, nanos);
    }

    void update(long nanos) {
        if (updateCount == updates.length) updates = Arrays.copyOf(updates, updates.length * 2);
        updates[updateCount++] = Math.max(0L, nanos);
    }

    void mode(ChromaLayerBudget.Mode mode) {
        // The flag is sticky: once a HALF_RATE or SKIP mode is recorded, it stays true.
        if (mode != ChromaLayerBudget.Mode.FULL) degraded = true;
    }

    void size(int blocks, int quads) {
        maxBlocks = Math.max(maxBlocks, blocks);
        maxQuads = Math.max(maxQuads, quads);
    }

    public int frames() { return frameCount; }

    public int updates() { return updateCount; }

    public boolean degraded() { return degraded; }

    public int maxBlocks() { return maxBlocks; }

    public int maxQuads() { return maxQuads; }

    public double frameAvgMs() { return avgMs(frames, frameCount); }

    public double frameP99Ms() { return percentileMs(frames, frameCount, 0.99); }

    public double updateAvgMs() { return avgMs(updates, updateCount); }

    public double updateP99Ms() { return percentileMs(updates, updateCount, 0.99); }

    static double avgMs(long[] values, int n) {
        if (n == 0) return 0.0;
        long sum = 0;
        for (int i = 0; i < n; i++) sum += values[i];
        return sum / (double) n / 1_000_000.0;
    }

    static double percentileMs(long[] values, int n, double p) {
        if (n == 0) return 0.0;
        // Only the first n samples are copied, so unused zero slots are excluded and the stored
        // order is left untouched.
        long[] sorted = Arrays.copyOf(values, n);
        Arrays.sort(sorted);
        // This is a nearest-rank index. For n=50 and p=0.99, ceil(49.5)-1 gives 49, the largest
        // sample, and the clamp keeps the index within 0..n-1.
        int rank = (int) Math.ceil(p * n) - 1;
        return sorted[Math.max(0, Math.min(n - 1, rank))] / 1_000_000.0;
    }
}
