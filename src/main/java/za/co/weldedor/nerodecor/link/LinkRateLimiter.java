package za.co.weldedor.nerodecor.link;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.function.LongSupplier;

import za.co.weldedor.nerodecor.chroma.server.TokenBucket;

/**
 * Token buckets for link requests, one per player UUID. Buckets that have
 * refilled to full are swept periodically.
 */
final class LinkRateLimiter {
    /** The steady rate: one request per second per player. */
    static final long PERIOD_NANOS = 1_000_000_000L;

    private static final int SWEEP_EVERY = 64;

    private final LongSupplier clock;
    private final Map<UUID, TokenBucket> buckets = new HashMap<>();
    private int calls;

    LinkRateLimiter(LongSupplier clock) {
        this.clock = clock;
    }

    /** Takes one token from {@code player}'s bucket; true means the request is allowed. */
    synchronized boolean tryAcquire(UUID player) {
        if (player == null) {
            return false;
        }
        long now = clock.getAsLong();
        // Sweeps once per 64 calls, which bounds the map to players active within roughly one
        // refill period without scanning on every request.
        if (++calls % SWEEP_EVERY == 0) {
            // Reclaim buckets that have refilled back to full.
            Iterator<TokenBucket> it = buckets.values().iterator();
            while (it.hasNext()) {
                // A full bucket is equivalent to a fresh one, so dropping it loses no limiting
                // state.
                if (it.next().isFull(now)) {
                    it.remove();
                }
            }
        }
        return buckets
            .computeIfAbsent(player, ignored -> new TokenBucket(1L, PERIOD_NANOS, now))
            .tryTake(1L, now);
    }

    /** Drops every bucket. */
    synchronized void clear() {
        buckets.clear();
    }

    synchronized int tracked() {
        return buckets.size();
    }
}
