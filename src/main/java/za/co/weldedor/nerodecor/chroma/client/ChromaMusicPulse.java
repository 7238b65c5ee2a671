package za.co.weldedor.nerodecor.chroma.client;

/**
 * Music pulse for Chroma Animation Hubs - a pure timing model of how much extra glow a hub
 * should have right now: a decaying pulse per accepted note, plus a slow looping swell while a
 * jukebox is playing.
 */
public final class ChromaMusicPulse {
    /**
     * Minimum number of ticks between two accepted pulses; hits arriving faster are ignored.
     */
    public static final int MIN_PULSE_INTERVAL = 8;

    /** Peak extra amplitude a fresh pulse adds. */
    public static final double PULSE_GAIN = 0.25;

    /** Per-game-tick multiplicative decay of an active pulse. */
    public static final double DECAY_PER_TICK = 0.75;

    /** Peak extra amplitude of the looping swell, only applied while a jukebox is playing. */
    public static final double SWELL_GAIN = 0.08;

    /** Full period of {@link #SWELL_GAIN}'s swell, in game ticks. */
    public static final int SWELL_PERIOD = 40;

    /** Last tick a pulse was actually accepted - {@code Long.MIN_VALUE / 2} means "never
        pulsed at all", so the very first hit always lands without overflowing the tick
        difference. */
    private long lastPulse = Long.MIN_VALUE / 2;

    /**
     * @return whether this hit was accepted (at least {@link #MIN_PULSE_INTERVAL} ticks after the
     *     previous one) - {@code false} means silently ignored.
     */
    public boolean onNote(long gameTime) {
        // lastPulse starts at Long.MIN_VALUE / 2, so this difference stays positive and the first
        // hit passes.
        if (gameTime - lastPulse < MIN_PULSE_INTERVAL) return false;
        lastPulse = gameTime;
        return true;
    }

    /**
     * Unitless multiplier - {@code 1.0} at rest, rising to {@code 1 + PULSE_GAIN} at the instant
     * of a fresh hit and decaying by {@link #DECAY_PER_TICK} per tick (cut off after
     * {@code 4 * MIN_PULSE_INTERVAL} ticks), plus {@link #SWELL_GAIN}'s looping swell whenever
     * {@code jukeboxPlaying} is true. {@code reducedMotion} halves the entire excess.
     */
    public double gain(long gameTime, boolean jukeboxPlaying, boolean reducedMotion) {
        double g = 0.0;
        long age = gameTime - lastPulse;
        // The pulse is cut off after 32 ticks. For example, at age 4 it adds 0.25 * 0.75^4, which
        // is about 0.079. A negative age (a clock going back) adds nothing.
        if (age >= 0 && age < MIN_PULSE_INTERVAL * 4) {
            g += PULSE_GAIN * StrictMath.pow(DECAY_PER_TICK, age);
        }
        if (jukeboxPlaying) {
            int segment = Math.floorMod(gameTime, SWELL_PERIOD);
            // This raised cosine is 0 at segment 0 and peaks at the full SWELL_GAIN (0.08) at
            // segment 20. floorMod keeps the segment within 0 to 39 even for negative times.
            g += SWELL_GAIN * (0.5 - 0.5 * StrictMath.cos(2.0 * Math.PI * segment / SWELL_PERIOD));
        }
        // The result never drops below 1.0. Reduced motion halves only the excess, so a full 0.25
        // pulse becomes 1.125.
        return 1.0 + (reducedMotion ? g * 0.5 : g);
    }

    /** Resets back to "never pulsed" in place. */
    public void reset() {
        lastPulse = Long.MIN_VALUE / 2;
    }
}
