package za.co.weldedor.nerodecor.chroma;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Light-level promotion rate limiter: a changed target is promoted at
 * most once per second per block position, and the freshest target
 * always wins (changes mid-window update the pending value; nothing
 * queues).
 *
 * <p>Pure policy with no Minecraft coupling: the owner pushes changed
 * targets and drains whatever may apply at {@code nowNanos}.
 */
public final class ChromaLightSchedule {

    /** One second between promotions per position. */
    public static final long MIN_INTERVAL_NANOS = 1_000_000_000L;

    /** A promoted target: apply this level to this packed position. */
    public record Update(long pos, int level) {}

    private final Map<Long, Integer> pending = new LinkedHashMap<>();
    private final Map<Long, Long> lastApplied = new HashMap<>();

    /** Record the newest target for a position (coalesces in-window). */
    public void request(long pos, int level) {
        // The level is clamped to 0 to 15, and a later request replaces the earlier one while
        // keeping its queue place.
        pending.put(pos, Math.max(0, Math.min(15, level)));
    }

    public int pendingCount() {
        return pending.size();
    }

    /**
     * Promote pending positions whose window has expired, up to
     * {@code max}, removing them from the pending set. A position
     * still inside its window stays pending with its latest target.
     */
    public List<Update> drain(long nowNanos, int max) {
        List<Update> out = new ArrayList<>();
        Iterator<Map.Entry<Long, Integer>> it = pending.entrySet().iterator();
        while (it.hasNext() && out.size() < max) {
            var e = it.next();
            Long last = lastApplied.get(e.getKey());
            // Entries still in their window are skipped but not removed, so they keep their queue
            // order for the next drain.
            if (last != null && nowNanos - last < MIN_INTERVAL_NANOS) {
                continue;
            }
            it.remove();
            lastApplied.put(e.getKey(), nowNanos);
            out.add(new Update(e.getKey(), e.getValue()));
        }
        // keep the rate-limit memory bounded
        if (lastApplied.size() > 8192) {
            // Only expired timestamps are pruned, which would have allowed promotion anyway, so
            // the rate limit still holds.
            lastApplied.values().removeIf(t -> nowNanos - t >= MIN_INTERVAL_NANOS);
        }
        return out;
    }
}
