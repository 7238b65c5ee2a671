package za.co.weldedor.nerodecor.chroma.server;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Per-player bulk-edit rate limiter: an edits/sec bucket gating the number of
 * click actions and a block-ops/min bucket gating blocks written.
 */
public final class ChromaRateLimiter {
    public static final int DEFAULT_EDITS_PER_SECOND = 10;

    public static final int DEFAULT_BLOCK_OPS_PER_MINUTE = 20_000;

    private static final long SECOND = 1_000_000_000L;

    private static final long MINUTE = 60_000_000_000L;

    /** Idle players' full buckets are collected this often (by request count). */
    private static final int SWEEP_EVERY = 256;

    private final int editsPerSecond;

    private final int opsPerMinute;

    private record Buckets(TokenBucket edits, TokenBucket ops) {}

    private final Map<UUID, Buckets> players = new HashMap<>();

    private int calls;

    public ChromaRateLimiter(int editsPerSecond, int opsPerMinute) {
        // Rates are floored at 1 so a zero or negative config still gives buckets that refill.
        this.editsPerSecond = Math.max(1, editsPerSecond);
        this.opsPerMinute = Math.max(1, opsPerMinute);
    }

    public int editsPerSecond() {
        return editsPerSecond;
    }

    public int opsPerMinute() {
        return opsPerMinute;
    }

    /**
     * Asks to perform one edit action that would write {@code blockOps}
     * blocks. Consumes both buckets only when both can afford it; a refusal
     * consumes nothing.
     */
    public synchronized ChromaVerdict tryAcquire(UUID player, int blockOps, long nowNanos) {
        // A negative op count would add tokens, so it is refused outright.
        if (player == null || blockOps < 0) {
            return ChromaVerdict.RATE_LIMITED;
        }
        // Every 256th call drops players whose two buckets are both full; dropping them loses
        // nothing, because a fresh entry starts full.
        if (++calls % SWEEP_EVERY == 0) {
            sweep(nowNanos);
        }
        Buckets b = players.computeIfAbsent(player, ignored -> new Buckets(
                new TokenBucket(editsPerSecond, SECOND, nowNanos),
                new TokenBucket(opsPerMinute, MINUTE, nowNanos)));
        // Both buckets are checked before either is taken, so a refusal by one never drains the
        // other.
        if (b.edits().canTake(1L, nowNanos) && b.ops().canTake(blockOps, nowNanos)) {
            b.edits().tryTake(1L, nowNanos);
            b.ops().tryTake(blockOps, nowNanos);
            return ChromaVerdict.OK;
        }
        return ChromaVerdict.RATE_LIMITED;
    }

    /** Whole block-ops currently available. */
    public synchronized int opsAvailable(UUID player, long nowNanos) {
        Buckets b = players.get(player);
        // An untracked player reports the full per-minute allowance, matching the full buckets a
        // new entry gets.
        return b == null ? opsPerMinute : (int) Math.floor(b.ops().available(nowNanos));
    }

    /** Drops a player's buckets. */
    public synchronized void forget(UUID player) {
        players.remove(player);
    }

    /** Drops tracked state for everyone not {@code online}. */
    public synchronized void retainOnly(Set<UUID> online) {
        // Players removed here come back with full buckets on their next request.
        players.keySet().retainAll(online);
    }

    public synchronized int tracked() {
        return players.size();
    }

    public synchronized void sweep(long nowNanos) {
        Iterator<Buckets> it = players.values().iterator();
        while (it.hasNext()) {
            Buckets b = it.next();
            if (b.edits().isFull(nowNanos) && b.ops().isFull(nowNanos)) {
                it.remove();
            }
        }
    }
}
