package za.co.weldedor.nerodecor.chroma.server;

/**
 * Rate limiter whose tokens refill continuously up to capacity; time is supplied by the caller in
 * nanoseconds.
 */
public final class TokenBucket {

    private final double capacity;
    private final double refillPerNano;
    private double tokens;
    private long last;

    public TokenBucket(long capacity, long periodNanos, long now) {
        if (capacity <= 0 || periodNanos <= 0) {
            throw new IllegalArgumentException("capacity and period must be positive");
        }
        this.capacity = capacity;
        // Example: capacity 10 over 1,000,000,000 ns refills one token every 100,000,000 ns.
        this.refillPerNano = (double) capacity / periodNanos;
        this.tokens = capacity;
        this.last = now;
    }

    private void refill(long now) {
        long elapsed = now - last;
        // A clock that stands still or moves backwards adds nothing and leaves the reference time
        // as it was.
        if (elapsed > 0) {
            tokens = Math.min(capacity, tokens + elapsed * refillPerNano);
            last = now;
        }
    }

    /**
     * Whether {@code n} whole tokens could be taken {@code now}, WITHOUT taking
     * them.
     */
    public boolean canTake(long n, long now) {
        refill(now);
        // Tokens are fractional, so a partly refilled bucket grants n only once the whole amount
        // is there.
        return n <= tokens;
    }

    /**
     * Spend {@code n} tokens if that many are available; return whether they were.
     * A request larger than the capacity can never be granted and is refused.
     */
    public boolean tryTake(long n, long now) {
        if (!canTake(n, now)) {
            return false;
        }
        tokens -= n;
        return true;
    }

    /** Whether the bucket has refilled to its capacity now. */
    public boolean isFull(long now) {
        refill(now);
        return tokens >= capacity;
    }

    public double available(long now) {
        refill(now);
        return tokens;
    }
}
