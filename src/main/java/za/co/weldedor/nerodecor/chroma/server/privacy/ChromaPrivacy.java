package za.co.weldedor.nerodecor.chroma.server.privacy;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringJoiner;
import java.util.UUID;
import java.util.function.LongSupplier;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

import za.co.weldedor.nerodecor.NeroDecorCommon;
import za.co.weldedor.nerodecor.chroma.server.ChromaConfig;
import za.co.weldedor.nerodecor.chroma.server.ChromaNetworkData;
import za.co.weldedor.nerodecor.chroma.server.ChromaNetworkStore;
import za.co.weldedor.nerodecor.chroma.server.ChromaNetworks;
import za.co.weldedor.nerodecor.chroma.server.ChromaVerdict;
import za.co.weldedor.nerodecor.chroma.server.HubNetwork;
import za.co.weldedor.nerolandcore.data.PlayerDataErasure;

/**
 * Server-side Chroma data-protection rules: purges every record that concerns a player on demand
 * ({@link #erase}) and runs the rolling retention sweeps ({@link #tick}).
 */
public final class ChromaPrivacy {

    private static final long DAY_MS = 86_400_000L;
    private static final long SWEEP_INTERVAL_MS = 600_000L; // rolling sweep every 10 minutes
    private static final int LIMITER_PRUNE_TICKS = 100;

    private static volatile LongSupplier clock = System::currentTimeMillis;
    private static WeakReference<MinecraftServer> sweptServer = new WeakReference<>(null);
    private static long lastSweep;
    private static int ticks;

    private ChromaPrivacy() {
    }

    /** The current time, read from an overridable clock. */
    public static long now() {
        return clock.getAsLong();
    }

    /** Override the clock (null restores {@link System#currentTimeMillis}). */
    public static void overrideClock(LongSupplier override) {
        clock = override == null ? System::currentTimeMillis : override;
    }

    /** Erases the player's data through WeldeDor Core's shared player-data erasure. */
    public static void eraseEverywhere(MinecraftServer server, UUID player) {
        PlayerDataErasure.erase(server, player);
    }

    /**
     * Remove everything Chroma holds about a player, across every dimension. Each step is attempted
     * on its own so one failure cannot strand the rest of the erasure, and every level it touched is
     * persisted immediately. A partial erasure is logged and then refused with an exception.
     */
    public static void erase(MinecraftServer server, UUID player) {
        // One timestamp is read up front so every dimension's store erases against the same
        // instant.
        long now = now();
        List<String> failures = new ArrayList<>();
        List<ServerLevel> touched = new ArrayList<>();
        try {
            for (ServerLevel level : server.getAllLevels()) {
                // A level is recorded before its erase is attempted, so even a level whose erase
                // threw is still persisted in the finally block.
                touched.add(level);
                try {
                    ChromaNetworkData.get(level).store().eraseFor(player, now);
                } catch (RuntimeException e) {
                    failures.add(e.getClass().getSimpleName());
                }
            }
            try {
                ChromaNetworks.limiter().forget(player);
                ChromaExport.COOLDOWN.forget(player);
            } catch (RuntimeException e) {
                failures.add(e.getClass().getSimpleName());
            }
            try {
                Path dir = ChromaExport.directory(server);
                if (dir != null) {
                    Files.deleteIfExists(ChromaExport.file(dir, player));
                }
            } catch (IOException | RuntimeException e) {
                failures.add(e.getClass().getSimpleName());
            }
        } finally {
            for (ServerLevel level : touched) {
                try {
                    ChromaNetworkData.persistNow(level, ChromaNetworkData.get(level));
                } catch (RuntimeException e) {
                    failures.add(e.getClass().getSimpleName());
                }
            }
        }
        if (!failures.isEmpty()) {
            // Counts and class names only: record identifiers never enter a diagnostic.
            StringJoiner kinds = new StringJoiner(", ");
            // Duplicate exception names collapse into one entry, while the count still reports
            // every failed step, e.g. three failures of one kind log "3 failed step(s)
            // (IllegalStateException)".
            new HashSet<>(failures).forEach(kinds::add);
            NeroDecorCommon.LOGGER.warn("[NeroDecor] Chroma erasure finished with {} failed step(s) ({}).",
                    failures.size(), kinds);
            // The exception is thrown only after every step and every persist has been attempted,
            // so a caller sees the failure without the erasure having stopped early.
            throw new IllegalStateException("Chroma erasure incomplete: " + failures.size() + " failed step(s) (" + kinds + ")");
        }
    }

    /** Rolling sweeps and limiter housekeeping. */
    public static synchronized void tick(MinecraftServer server) {
        long now = now();
        // A new server instance sweeps immediately on its first tick rather than waiting a full interval.
        boolean freshServer = sweptServer.get() != server;
        // With a 10-minute interval, a sweep at 0 ms runs again at the first tick at or after
        // 600000 ms.
        if (freshServer || now - lastSweep >= SWEEP_INTERVAL_MS) {
            sweptServer = new WeakReference<>(server);
            lastSweep = now;
            sweepAll(server, now);
        }
        // The limiter is trimmed to online players every 100 ticks; the tick counter is kept
        // separate from the sweep clock.
        if (++ticks % LIMITER_PRUNE_TICKS == 0) {
            Set<UUID> online = new HashSet<>();
            server.getPlayerList().getPlayers().forEach(p -> online.add(p.getUUID()));
            ChromaNetworks.limiter().retainOnly(online);
        }
    }

    /**
     * The full sweep: every dimension's store, then the staged exports.
     */
    public static void sweepAll(MinecraftServer server, long now) {
        for (ServerLevel level : server.getAllLevels()) {
            try {
                ChromaNetworkData data = ChromaNetworkData.get(level);
                // A lead time of zero is passed; the result is discarded, so the sweep always runs
                // whether or not it is due.
                data.dueForSweep(now, 0L);
                sweep(level, data, now);
            } catch (RuntimeException e) {
                NeroDecorCommon.LOGGER.warn("[NeroDecor] A Chroma retention sweep failed ({}).",
                        e.getClass().getName());
            }
        }
        ChromaExport.purgeExpired(ChromaExport.directory(server), now);
    }

    /** Retention window for orphaned (owner-less) networks, in milliseconds. */
    public static long orphanRetentionMillis() {
        // Days are widened to milliseconds by a long multiply, e.g. 30 days gives 2592000000 ms.
        return ChromaConfig.ORPHAN_RETENTION_DAYS.get() * DAY_MS;
    }

    /** Retention window for inactive networks, in milliseconds. */
    public static long inactiveRetentionMillis() {
        return ChromaConfig.INACTIVE_RETENTION_DAYS.get() * DAY_MS;
    }

    /**
     * Purge a store of expired inactive and orphaned networks. Returns how many networks were removed.
     */
    public static int sweep(ChromaNetworkStore store, long now) {
        // Both purges always run; their counts are summed.
        return store.purgeInactive(now, inactiveRetentionMillis())
                + store.purgeOrphaned(now, orphanRetentionMillis());
    }

    /**
     * The full sweep for one dimension: purge, then persist immediately whenever anything was
     * removed.
     */
    public static int sweep(ServerLevel level, ChromaNetworkData data, long now) {
        int removed = sweep(data.store(), now);
        // Nothing is written to disk when the sweep removed nothing.
        if (removed > 0) {
            ChromaNetworkData.persistNow(level, data);
        }
        return removed;
    }

    /**
     * Claim the orphaned network whose region contains the position; when several do, the one whose
     * anchor is nearest wins.
     */
    public static za.co.weldedor.nerodecor.chroma.server.ChromaVerdict claimAt(
            ServerLevel level, int x, int y, int z, UUID newOwner) {
        ChromaNetworkStore store = ChromaNetworks.store(level);
        HubNetwork net = null;
        long bestDistance = Long.MAX_VALUE;
        for (HubNetwork candidate : store.all()) {
            if (!candidate.orphaned() || !candidate.contains(x, y, z)) {
                continue;
            }
            // The differences are taken in long so that squaring and summing cannot overflow int.
            long dx = x - candidate.anchorX();
            long dy = y - candidate.anchorY();
            long dz = z - candidate.anchorZ();
            // Squared distance orders candidates just as true distance does, without needing a
            // square root; e.g. offsets 3, 4, 0 give 25.
            long distance = dx * dx + dy * dy + dz * dz;
            // A strict comparison means that on an exact tie the candidate met first in store
            // order wins.
            if (distance < bestDistance) {
                net = candidate;
                bestDistance = distance;
            }
        }
        // When no orphaned network contains the position, nothing is claimed.
        return net == null ? ChromaVerdict.NO_NETWORK : store.claimOrphan(net.id(), newOwner);
    }
}
