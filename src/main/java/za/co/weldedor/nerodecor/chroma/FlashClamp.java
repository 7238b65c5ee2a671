package za.co.weldedor.nerodecor.chroma;

/**
 * Checks programs and scenes for flashing.
 *
 * <h2>What counts as a flash</h2>
 * A transition is a luminance or saturation reversal of at least {@link #LUMINANCE_DELTA} /
 * {@link #SATURATION_DELTA} away from the last extreme. A sampled position is too fast when it
 * makes more than {@link #MAX_TRANSITIONS_PER_SECOND} transitions within one second
 * ({@link #MAX_FLASH_HZ} flashes per second), and a check fails at the first tick where more than
 * {@link #LARGE_AREA_FRACTION} of the sampled positions are too fast.
 *
 * <h2>What is sampled</h2>
 * Along time: every tick of a timeline's length (plus a second if it loops), or
 * {@link #EFFECT_SAMPLE_SECONDS} seconds for other programs. Along space: one position for a
 * {@linkplain ZoneProgram#positionIndependent() position-independent} program, otherwise a
 * 12x12 plane at three heights ({@link #SAMPLE_POSITIONS}).
 */
public final class FlashClamp {
    private FlashClamp() {
    }

    public static final int SAMPLE_TPS = 20;
    public static final int EFFECT_SAMPLE_SECONDS = 6;

    /** Upper bound on the ticks sampled when all zones of a scene are checked together (30 s). */
    public static final int COMBINED_SAMPLE_TICKS_CAP = 600;

    public static final double LUMINANCE_DELTA = 0.10;
    public static final double SATURATION_DELTA = 0.20;
    public static final double LARGE_AREA_FRACTION = 0.25;
    public static final int MAX_FLASH_HZ = 3;
    /**
     * Two transitions make one flash, so 6 transitions per second is 3 Hz.
     */
    public static final int MAX_TRANSITIONS_PER_SECOND = 6;

    private static final int GRID_MIN = -6;
    private static final int GRID_SIZE = 12;
    private static final int[] GRID_Z = {-4, 0, 4};
    /**
     * 12 * 12 * 3 = 432 positions.
     */
    public static final int SAMPLE_POSITIONS = GRID_SIZE * GRID_SIZE * GRID_Z.length;

    /** @param tick the first sampled tick that failed, or -1 on a pass. */
    public record Verdict(boolean passed, int zone, long tick, int changesInWindow) {
        static final Verdict PASS = new Verdict(true, -1, -1L, 0);
    }

    public static Verdict check(ZoneProgram program, long seed) {
        long ticks = sampleTicks(program);
        int positions = program.positionIndependent() ? 1 : SAMPLE_POSITIONS;
        // Zone -1 marks a check that does not belong to a scene.
        return run(positions, ticks, (i, x, y, z, t) -> program.colourAt(t, x, y, z, seed), -1);
    }

    public static Verdict check(Scene scene, long seed) {
        /* Each zone alone first; then, with two or more zones, all of them together, interleaved
           across the sample grid. */
        for (ZoneAssignment z : scene.zones()) {
            Verdict v = check(z.program(), seed);
            if (!v.passed()) {
                return new Verdict(false, z.zone(), v.tick(), v.changesInWindow());
            }
        }
        int n = scene.zones().size();
        // With one zone the combined pass would repeat the single-zone check.
        if (n < 2) {
            return Verdict.PASS;
        }
        ZoneProgram[] programs = new ZoneProgram[n];
        long ticks = 0;
        for (int i = 0; i < n; i++) {
            programs[i] = scene.zones().get(i).program();
            // The longest zone decides the length, then it is capped so a long timeline cannot
            // make the combined check unbounded.
            ticks = StrictMath.max(ticks, sampleTicks(programs[i]));
        }
        ticks = StrictMath.min(ticks, COMBINED_SAMPLE_TICKS_CAP);
        // Zone i % n interleaves the programs over the grid; with 3 zones, positions 0, 3, 6 ...
        // use the first program.
        return run(SAMPLE_POSITIONS, ticks, (i, x, y, z, t) -> programs[i % n].colourAt(t, x, y, z, seed), -1);
    }

    private static long sampleTicks(ZoneProgram program) {
        if (program instanceof Timeline tl) {
            // A loop gets an extra second so flashes across the wrap point are seen; a one-shot
            // gets its final tick.
            return tl.length() + (tl.loops() ? SAMPLE_TPS : 1);
        }
        return EFFECT_SAMPLE_SECONDS * SAMPLE_TPS;
    }

    @FunctionalInterface
    private interface Sampler {
        ChromaColor at(int index, int x, int y, int z, long tick);
    }

    private static Verdict run(int positions, long ticks, Sampler sampler, int zone) {
        /* A single position stays at the origin; otherwise a 12x12 plane at each of the GRID_Z heights. */
        int[] xs = new int[positions];
        int[] ys = new int[positions];
        int[] zs = new int[positions];
        // With a single position the arrays stay zero, so that position sits at the origin.
        for (int i = 0; positions > 1 && i < positions; i++) {
            xs[i] = GRID_MIN + i % GRID_SIZE;
            // Index 150 gives x = -6 + 6 = 0, y = -6 + 0 = -6 and z = GRID_Z[1] = 0.
            ys[i] = GRID_MIN + (i / GRID_SIZE) % GRID_SIZE;
            zs[i] = GRID_Z[i / (GRID_SIZE * GRID_SIZE)];
        }
        Tracker lum = new Tracker(positions, LUMINANCE_DELTA);
        Tracker sat = new Tracker(positions, SATURATION_DELTA);
        // With 432 positions the check fails when more than 108.0 of them are too fast; with one
        // position, when it alone is too fast.
        double limit = LARGE_AREA_FRACTION * positions;

        for (long t = 0; t < ticks; t++) {
            int tooFast = 0;
            for (int i = 0; i < positions; i++) {
                ChromaColor c = sampler.at(i, xs[i], ys[i], zs[i], t);
                /* Both trackers update on every sample, so neither falls behind. */
                boolean lumFast = lum.update(i, c.emittedLuminance(), t);
                boolean satFast = sat.update(i, c.saturation(), t);
                if (lumFast || satFast) {
                    tooFast++;
                }
            }
            // Strictly greater, so exactly a quarter of the area still passes.
            if (tooFast > limit) {
                return new Verdict(false, zone, t, Tracker.WINDOW);
            }
        }
        return Verdict.PASS;
    }

    /** Sliding window of transition times per position, held in flat arrays. */
    private static final class Tracker {
        /* One more than MAX_TRANSITIONS_PER_SECOND: this many transitions inside a second is too fast. */
        private static final int WINDOW = 7;

        private final double[] extreme;
        private final byte[] direction;
        private final long[] ring;
        private final int[] head;
        private final int[] count;
        private final double delta;

        Tracker(int positions, double delta) {
            this.extreme = new double[positions];
            this.direction = new byte[positions];
            this.ring = new long[positions * WINDOW];
            this.head = new int[positions];
            this.count = new int[positions];
            this.delta = delta;
        }

        /** True when the {@link #WINDOW}-th most recent transition is under a second old. */
        boolean update(int i, double v, long tick) {
            // The first sample only seeds the extreme; direction starts at 0, so the first move of
            // at least delta either way counts.
            if (tick == 0) {
                extreme[i] = v;
            } else if (changed(i, v)) {
                // Each position owns the slots [i*WINDOW, i*WINDOW+7) of the ring.
                ring[i * WINDOW + head[i]] = tick;
                head[i] = (head[i] + 1) % WINDOW;
                if (count[i] < WINDOW) {
                    count[i]++;
                }
            }
            // Once the ring is full, head points at the oldest of the last 7 transitions; if it
            // was under 20 ticks ago, 7 transitions fell within one second.
            return count[i] == WINDOW && tick - ring[i * WINDOW + head[i]] < SAMPLE_TPS;
        }

        /** A transition is a reversal of at least {@code delta} from the last extreme. */
        private boolean changed(int i, double v) {
            double e = extreme[i];
            byte d = direction[i];
            // A move further in the current direction only pushes the extreme out and is not a
            // reversal.
            if ((d > 0 && v > e) || (d < 0 && v < e)) {
                extreme[i] = v;
                return false;
            }
            if (d >= 0 && e - v >= delta) {
                direction[i] = -1;
                extreme[i] = v;
                return true;
            }
            if (d <= 0 && v - e >= delta) {
                direction[i] = 1;
                extreme[i] = v;
                return true;
            }
            return false;
        }
    }
}
