package za.co.weldedor.nerodecor.chroma;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * Bounds Chroma's remesh work: at most one remesh per section per
 * 500ms, however fast edits arrive.
 *
 * <p>Marking a section twice before its window opens leaves one
 * pending remesh. Pure policy with an injected clock and no Minecraft
 * coupling: the owner marks sections and drains whatever may rebuild
 * at {@code nowNanos}.
 */
public final class ChromaRemeshBudget {

    /** 500ms between remeshes per section. */
    public static final long MIN_INTERVAL_NANOS = 500_000_000L;

    /** Sections returned per poll at most. */
    public static final int MAX_SECTIONS_PER_CHANGE = 64;

    private final LinkedHashSet<Long> pending = new LinkedHashSet<>();
    private final Map<Long, Long> lastRemesh = new HashMap<>();

    /** Flag a section for remeshing (idempotent while pending). */
    public void mark(long section) {
        // The set ignores a repeat mark and keeps the first mark's queue position.
        pending.add(section);
    }

    public int pendingCount() {
        return pending.size();
    }

    /**
     * Remove and return the pending sections whose window has
     * expired, up to {@link #MAX_SECTIONS_PER_CHANGE}. A section still
     * inside its window stays pending.
     */
    public List<Long> poll(long nowNanos) {
        List<Long> out = new ArrayList<>();
        Iterator<Long> it = pending.iterator();
        while (it.hasNext() && out.size() < MAX_SECTIONS_PER_CHANGE) {
            Long section = it.next();
            Long last = lastRemesh.get(section);
            // A section is skipped while in its window, so a busy one can't crowd out later
            // sections beyond the per-poll cap.
            if (last != null && nowNanos - last < MIN_INTERVAL_NANOS) {
                continue;
            }
            it.remove();
            lastRemesh.put(section, nowNanos);
            out.add(section);
        }
        // keep the rate-limit memory bounded
        if (lastRemesh.size() > 4096) {
            // Only expired entries are dropped; one map can still stay above 4096 while every
            // entry is within its window.
            lastRemesh.values().removeIf(t -> nowNanos - t >= MIN_INTERVAL_NANOS);
        }
        return out;
    }

    /** Forget all pending and remembered sections. */
    public void clear() {
        pending.clear();
        lastRemesh.clear();
    }
}
