/*
 * Runs the server side of chroma networks: hub placement and removal, wand link and unlink, box
 * and flood bulk selections, auto-adoption of placed blocks, and render lookups. Each per-level
 * store is reached through store(), which may first run a privacy sweep. Network ids are random
 * nonzero longs looked up across every level, and 0 means "no network". Wand edits go through
 * precheck, then the rate limiter, validator rules, ChromaGuard protection, the store write and
 * finally progression credit. The one piece of shared state is the volatile limiter, which is
 * rebuilt whenever its config values change.
 */
package za.co.weldedor.nerodecor.chroma.server;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.state.BlockState;

import za.co.weldedor.nerodecor.chroma.RelativePos;
import za.co.weldedor.nerodecor.chroma.server.privacy.ChromaExport;
import za.co.weldedor.nerodecor.chroma.server.privacy.ChromaPrivacy;
import za.co.weldedor.nerodecor.content.block.ChromaHubBlockEntity;
import za.co.weldedor.nerodecor.progression.DecorMilestones;
import za.co.weldedor.nerolandcore.data.PlayerDataErasure;
import za.co.weldedor.nerolandcore.data.PlayerDataExport;

/**
 * The server-side chroma network service: hub lifecycle, wand edits,
 * auto-adoption and render lookups.
 */
public final class ChromaNetworks {
    /** 10 minutes, in milliseconds. */
    private static final long SWEEP_INTERVAL_MS = 600_000L;

    /**
     * Volatile so the unlocked read in limiter() sees an instance fully built under the class
     * lock. It is null until the first call.
     */
    private static volatile ChromaRateLimiter limiter;

    /** An applied palette entry at a member position. */
    public record Applied(long network, int paletteIndex, int zone) {}

    /** The outcome of a multi-block click. */
    public record Selection(int linked, int refused, ChromaVerdict verdict) {}

    /** A network located in some level. */
    public record Located(ServerLevel level, HubNetwork network) {}

    private ChromaNetworks() {}

    /** One-time wiring. */
    public static void init() {
        // Hooks chroma records into the core player-data erasure and export machinery. Export is
        // registered under the "nerodecor" key.
        PlayerDataErasure.register(ChromaPrivacy::erase);
        PlayerDataExport.register("nerodecor", ChromaExport::forCore);
    }

    /** The store for a level, swept as a side effect when due. */
    public static ChromaNetworkStore store(ServerLevel level) {
        // Any store lookup can run a privacy sweep first, so callers always get the post-sweep
        // data. A read-only caller can therefore still change saved state.
        ChromaNetworkData data = ChromaNetworkData.get(level);
        long now = ChromaPrivacy.now();
        // The data object decides due-ness from the current time and the 10-minute interval, so
        // the sweep runs at most once per interval per level.
        if (data.dueForSweep(now, SWEEP_INTERVAL_MS)) {
            ChromaPrivacy.sweep(level, data, now);
        }
        return data.store();
    }

    /** The shared limiter, rebuilt when its config values change. */
    public static ChromaRateLimiter limiter() {
        int eps = ChromaConfig.EDITS_PER_SECOND.get();
        int opm = ChromaConfig.BLOCK_OPS_PER_MINUTE.get();
        ChromaRateLimiter current = limiter;
        // Fast path: one volatile read, and no locking while the config matches. On a mismatch,
        // the lock plus the re-check below ensure racing threads build only one replacement.
        if (current == null || current.editsPerSecond() != eps || current.opsPerMinute() != opm) {
            synchronized (ChromaNetworks.class) {
                current = limiter;
                if (current == null
                        || current.editsPerSecond() != eps
                        || current.opsPerMinute() != opm) {
                    // A new limiter starts with an empty player map, so changing either config
                    // value resets every player's buckets.
                    current = new ChromaRateLimiter(eps, opm);
                    limiter = current;
                }
            }
        }
        return current;
    }

    /** Finds a network by id in whichever level holds it. */
    public static Optional<Located> find(MinecraftServer server, long id) {
        // Id 0 is the "no network" sentinel, so no level is scanned for it.
        if (id == 0L) {
            return Optional.empty();
        }
        // Levels are searched in server order and the first match wins. Each store() call here may
        // also trigger that level's sweep.
        for (ServerLevel level : server.getAllLevels()) {
            HubNetwork network = store(level).get(id);
            if (network != null) {
                return Optional.of(new Located(level, network));
            }
        }
        return Optional.empty();
    }

    /** Networks owned by a player across all loaded levels (the hub cap). */
    public static int ownedCount(MinecraftServer server, UUID player) {
        // Sums ownership across every level the server returns, so the hub cap counts networks in
        // all dimensions together.
        int n = 0;
        for (ServerLevel level : server.getAllLevels()) {
            n += store(level).ownedBy(player);
        }
        return n;
    }

    private static long newId(MinecraftServer server) {
        long id;
        // Draws random longs until one is nonzero and absent from every level. A collision is
        // vanishingly rare, so this usually loops once, but each check walks all levels through
        // find().
        do {
            id = ThreadLocalRandom.current().nextLong();
        } while (id == 0L || find(server, id).isPresent());
        return id;
    }

    /** Whether the player may start another network under the hub cap. */
    public static ChromaVerdict canStartNetwork(ServerPlayer player) {
        // Counts the player's networks across all levels and hands the count to the validator
        // together with the configured hub cap.
        return ChromaValidator.checkNewHub(ownedCount(player.level().getServer(), player.getUUID()),
                ChromaLimits.fromConfig());
    }

    // ------------------------------------------------------------------
    // Hub lifecycle -----------------------------------------------------
    // ------------------------------------------------------------------

    /**
     * A hub became active for {@code carried}: reactivate a known network,
     * adopt it from another level, or create one from scratch.
     *
     * @return the id the block entity carries from now on (possibly the same,
     *         {@code 0} when a fresh id was refused)
     */
    public static long hubPlaced(ServerLevel level, BlockPos pos, ServerPlayer placer, long carried) {
        ChromaLimits limits = ChromaLimits.fromConfig();
        // While chroma is disabled, the carried id is returned unchanged and no record is created
        // or changed.
        if (!limits.enabled()) {
            return carried;
        }
        MinecraftServer server = level.getServer();
        if (carried != 0L) {
            Optional<Located> found = find(server, carried);
            if (found.isPresent()) {
                Located at = found.get();
                HubNetwork network = at.network();
                // A duplicate is an active network whose hub still stands at its anchor, or whose
                // anchor is unloaded, while this placement is in another level or at another
                // position. Example: a hub carrying id 42 still stands at (0,64,0), and a copy
                // carrying 42 is placed at (5,64,5). That copy is a duplicate and gets a new
                // network. Re-placing at (0,64,0) itself is not a duplicate and reactivates 42.
                boolean duplicate = network.active()
                        && hubPresent(at.level(), network)
                        && (at.level() != level
                            || network.anchorX() != pos.getX()
                            || network.anchorY() != pos.getY()
                            || network.anchorZ() != pos.getZ());
                if (duplicate) {
                    // Another live hub already carries this network: the
                    // placed hub gets a fresh network below.
                } else {
                    // Re-anchoring needs ADMIN or higher on the network. A null placer skips this
                    // check.
                    if (placer != null && !network.roleOf(placer.getUUID()).atLeast(ChromaRole.ADMIN)) {
                        tell(placer, ChromaVerdict.NO_PERMISSION);
                        return carried; // refuse; leave the record as is
                    }
                    // The record is removed from the old level's store and adopted into this one
                    // before activation, so only this level's store holds the id.
                    if (at.level() != level) {
                        // The hub moved to another level: adopt the record
                        // into the level the hub actually stands in.
                        HubNetwork moved = store(at.level()).remove(network.id());
                        store(level).adopt(moved);
                    }
                    // Activates at the new anchor. keepOnRelink is the member filter used during
                    // activation.
                    store(level).activate(
                            network.id(), pos.getX(), pos.getY(), pos.getZ(),
                            packed -> keepOnRelink(level, packed));
                    return network.id();
                }
            }
        }
        // Reached when nothing was carried, the carried id was not found, or it was a duplicate.
        if (placer == null) {
            return 0L; // no placer: nothing to create
        }
        // Applies the per-player hub cap. On refusal the placer is told and 0 is returned, so the
        // block entity carries no network.
        ChromaVerdict verdict = ChromaValidator.checkNewHub(
                ownedCount(server, placer.getUUID()), limits);
        if (!verdict.isOk()) {
            tell(placer, verdict);
            return 0L;
        }
        // The new record is owned by the placer, anchored at the hub, and sized from the
        // configured volume.
        long id = newId(server);
        store(level).create(id, placer.getUUID(),
                pos.getX(), pos.getY(), pos.getZ(),
                limits.volumeX(), limits.volumeY(), limits.volumeZ());
        return id;
    }

    /** A hub was broken: deactivate its network if it is anchored here. */
    public static void hubRemoved(ServerLevel level, BlockPos pos, long id) {
        // Only the hub at the network's own anchor deactivates it. Breaking a duplicate hub that
        // carries the same id elsewhere leaves the network alone.
        if (id == 0L) {
            return;
        }
        ChromaNetworkStore store = store(level);
        HubNetwork network = store.get(id);
        if (network != null
                && network.anchorX() == pos.getX()
                && network.anchorY() == pos.getY()
                && network.anchorZ() == pos.getZ()) {
            boolean wasActive = network.active();
            // The deactivation is stamped with the current privacy clock time.
            store.deactivate(id, ChromaPrivacy.now());
            // The broken-hub hook fires only on the active-to-inactive change, so breaking an
            // already inactive network's hub does not fire it again.
            if (wasActive) {
                ChromaHooks.hubBroken(network);
            }
        }
    }

    /**
     * Members in unloaded chunks are kept because their block can't be inspected. Loaded members
     * are kept only while their block is still capable.
     */
    private static boolean keepOnRelink(ServerLevel level, long packed) {
        BlockPos pos = BlockPos.of(packed);
        return !level.isLoaded(pos) || ChromaTags.isCapable(level.getBlockState(pos));
    }

    /**
     * Whether the hub at a network's anchor still carries that network. An
     * unloaded anchor counts as present.
     */
    static boolean hubPresent(ServerLevel level, HubNetwork network) {
        // Present also requires the anchor's block entity to be a hub carrying this same id, so a
        // hub replaced by one with another id counts as gone.
        BlockPos anchor = new BlockPos(network.anchorX(), network.anchorY(), network.anchorZ());
        if (!level.isLoaded(anchor)) {
            return true; // unvalidated by definition: never drop what we cannot see
        }
        return level.getBlockEntity(anchor) instanceof ChromaHubBlockEntity hub
                && hub.networkId() == network.id();
    }

    // ------------------------------------------------------------------
    // Render application ------------------------------------------------
    // ------------------------------------------------------------------

    /** The palette/zone applied at a member position, or empty when unpainted. */
    public static Optional<Applied> applied(ServerLevel level, BlockPos pos) {
        ChromaNetworkStore store = store(level);
        // claimant() yields 0 for an unclaimed position, and that short-circuits to empty without
        // a store lookup.
        long id = store.claimant(pos.getX(), pos.getY(), pos.getZ());
        HubNetwork network = id == 0L ? null : store.get(id);
        if (network == null || !network.active()) {
            return Optional.empty();
        }
        // Validates lazily during rendering. An active network whose loaded anchor no longer holds
        // its hub is deactivated here, so its members stop rendering colored.
        if (!hubPresent(level, network)) {
            // The hub is gone: deactivate the network and let the caller
            // render plain.
            store.deactivate(id, ChromaPrivacy.now());
            return Optional.empty();
        }
        // Members are keyed relative to the anchor. For example, pos (10,70,-3) with anchor
        // (8,64,0) packs the offset (2,6,-3).
        int rel = RelativePos.pack(
                pos.getX() - network.anchorX(),
                pos.getY() - network.anchorY(),
                pos.getZ() - network.anchorZ());
        return Optional.of(new Applied(id, network.paletteIndexAt(rel), network.zoneAt(rel)));
    }

    // ------------------------------------------------------------------
    // Wand --------------------------------------------------------------
    // ------------------------------------------------------------------

    /**
     * The wand's sneak-click: unlinks the position when it is already claimed
     * by this network, otherwise links it.
     */
    public static ChromaVerdict toggle(ServerLevel level, ServerPlayer player, long id, BlockPos pos) {
        ChromaNetworkStore store = store(level);
        HubNetwork network = store.get(id);
        // Unlinks only when this very network claims the position. Unclaimed positions and those
        // of other networks go to link, where the validator judges the claimant.
        if (network != null && store.claimant(pos.getX(), pos.getY(), pos.getZ()) == id) {
            return unlink(level, player, id, pos);
        }
        return link(level, player, id, pos);
    }

    /** Links one position. */
    public static ChromaVerdict link(ServerLevel level, ServerPlayer player, long id, BlockPos pos) {
        // Checks come in this order: precheck, then one edit and one block op from the limiter,
        // then linkOne's rules and guard.
        ChromaVerdict pre = precheck(level, player, id);
        if (!pre.isOk()) {
            return pre;
        }
        ChromaVerdict rate = limiter().tryAcquire(player.getUUID(), 1, System.nanoTime());
        if (!rate.isOk()) {
            return rate;
        }
        return linkOne(level, player, store(level), id, pos, ChromaLimits.fromConfig());
    }

    /** Unlinks one position. */
    public static ChromaVerdict unlink(ServerLevel level, ServerPlayer player, long id, BlockPos pos) {
        // The precheck tests the LINK action here too, so unlinking needs the same role as
        // linking.
        ChromaVerdict pre = precheck(level, player, id);
        if (!pre.isOk()) {
            return pre;
        }
        ChromaNetworkStore store = store(level);
        // Rules are checked before the limiter, so a rule refusal costs the player no tokens.
        ChromaVerdict rules = ChromaValidator.checkUnlink(
                store.get(id), player.getUUID(), pos.getX(), pos.getY(), pos.getZ());
        if (!rules.isOk()) {
            return rules;
        }
        ChromaVerdict rate = limiter().tryAcquire(player.getUUID(), 1, System.nanoTime());
        if (!rate.isOk()) {
            return rate;
        }
        // The protection hook is consulted last, only for an otherwise valid and paid-for unlink.
        if (!ChromaGuard.mayEdit(player, level, pos, level.getBlockState(pos))) {
            return ChromaVerdict.PROTECTED;
        }
        return store.unlink(id, player.getUUID(), pos.getX(), pos.getY(), pos.getZ());
    }

    /**
     * Links every capable position inside a click-drag box, clipped to the
     * network's volume, under the selection cap and the block-cap remainder.
     */
    public static Selection linkBox(
            ServerLevel level, ServerPlayer player, long id, BlockPos a, BlockPos b) {
        ChromaVerdict pre = precheck(level, player, id);
        if (!pre.isOk()) {
            return new Selection(0, 0, pre);
        }
        ChromaNetworkStore store = store(level);
        HubNetwork network = store.get(id);
        // precheck has already ruled out a null network. The drag box is clipped to the network
        // volume on each axis. For example, a drag over x 90..120 against a volume spanning x
        // 96..104 scans only 96..104.
        int minX = Math.max(Math.min(a.getX(), b.getX()), network.anchorX() + HubNetwork.minOffset(network.sizeX()));
        int minY = Math.max(Math.min(a.getY(), b.getY()), network.anchorY() + HubNetwork.minOffset(network.sizeY()));
        int minZ = Math.max(Math.min(a.getZ(), b.getZ()), network.anchorZ() + HubNetwork.minOffset(network.sizeZ()));
        int maxX = Math.min(Math.max(a.getX(), b.getX()), network.anchorX() + HubNetwork.maxOffset(network.sizeX()));
        int maxY = Math.min(Math.max(a.getY(), b.getY()), network.anchorY() + HubNetwork.maxOffset(network.sizeY()));
        int maxZ = Math.min(Math.max(a.getZ(), b.getZ()), network.anchorZ() + HubNetwork.maxOffset(network.sizeZ()));
        // An empty intersection means the drag lay wholly outside the volume.
        if (minX > maxX || minY > maxY || minZ > maxZ) {
            return new Selection(0, 0, ChromaVerdict.OUT_OF_VOLUME);
        }
        // Widened to long so large clipped boxes can't overflow int before the selection-size
        // check.
        long volume = (long) (maxX - minX + 1) * (maxY - minY + 1) * (maxZ - minZ + 1);
        ChromaVerdict size = ChromaValidator.checkSelection(volume, ChromaLimits.fromConfig());
        if (!size.isOk()) {
            return new Selection(0, 0, size);
        }
        List<BlockPos> candidates = new ArrayList<>();
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                for (int z = minZ; z <= maxZ; z++) {
                    cursor.set(x, y, z);
                    // Skips unloaded, non-capable and already-own positions. Positions claimed by
                    // another network stay in the list and are refused in linkOne. The x, y, z
                    // loop order decides which candidates come first when linkAll truncates.
                    if (level.isLoaded(cursor)
                            && ChromaTags.isCapable(level.getBlockState(cursor))
                            && store.claimant(x, y, z) != id) {
                        // The cursor is reused on every step, so it must be copied before it is
                        // stored.
                        candidates.add(cursor.immutable());
                    }
                }
            }
        }
        return linkAll(level, player, store, id, candidates);
    }

    /**
     * Links a flood from a sneak-clicked block: face-adjacent, capable,
     * unclaimed or already this network's, within the volume, for at most one
     * selection's worth of blocks.
     */
    public static Selection linkFlood(
            ServerLevel level, ServerPlayer player, long id, BlockPos start) {
        ChromaVerdict pre = precheck(level, player, id);
        if (!pre.isOk()) {
            return new Selection(0, 0, pre);
        }
        ChromaNetworkStore store = store(level);
        HubNetwork network = store.get(id);
        ChromaLimits limits = ChromaLimits.fromConfig();
        // The clicked block must itself be capable and inside the volume, or the flood doesn't
        // start.
        if (!ChromaTags.isCapable(level.getBlockState(start))) {
            return new Selection(0, 0, ChromaVerdict.NOT_CAPABLE);
        }
        if (!network.contains(start.getX(), start.getY(), start.getZ())) {
            return new Selection(0, 0, ChromaVerdict.OUT_OF_VOLUME);
        }
        // The flood stops once candidates reach one selection's worth, so at most maxSelection
        // blocks are collected.
        int budget = limits.maxSelection();
        List<BlockPos> candidates = new ArrayList<>();
        Set<Long> seen = new HashSet<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        queue.add(start.immutable());
        seen.add(start.asLong());
        while (!queue.isEmpty() && candidates.size() < budget) {
            BlockPos pos = queue.poll();
            long claimant = store.claimant(pos.getX(), pos.getY(), pos.getZ());
            // Another network's block is neither collected nor expanded, so the flood never passes
            // through it.
            if (claimant != 0L && claimant != id) {
                continue; // another network's block: never crossed
            }
            // This network's own blocks aren't collected but still expand, so a flood can cross
            // already linked members to reach new ones.
            if (claimant != id) {
                candidates.add(pos);
            }
            for (Direction d : Direction.values()) {
                BlockPos next = pos.relative(d);
                // The seen set is capped at six entries per budgeted block to bound work. Once it
                // fills, nothing more is enqueued and the queue drains. Marking a neighbor seen
                // before the other tests means a rejected neighbor is never tested again.
                if (seen.size() < budget * 6
                        && seen.add(next.asLong())
                        && network.contains(next.getX(), next.getY(), next.getZ())
                        && level.isLoaded(next)
                        && ChromaTags.isCapable(level.getBlockState(next))) {
                    queue.add(next);
                }
            }
        }
        return linkAll(level, player, store, id, candidates);
    }

    // ------------------------------------------------------------------
    // Auto-adoption -----------------------------------------------------
    // ------------------------------------------------------------------

    /**
     * Adopts a freshly placed block into an enclosing network of the placer
     * that opted in. The nearest active auto-adopt network wins.
     */
    public static boolean autoAdopt(ServerLevel level, BlockPos pos, ServerPlayer placer) {
        ChromaLimits limits = ChromaLimits.fromConfig();
        // Only a player placement of a capable block is considered, and only while chroma is
        // enabled.
        if (placer == null || !limits.enabled() || !ChromaTags.isCapable(level.getBlockState(pos))) {
            return false;
        }
        ChromaNetworkStore store = store(level);
        // An already claimed block is left with its claimant.
        if (store.claimant(pos.getX(), pos.getY(), pos.getZ()) != 0L) {
            return false;
        }
        HubNetwork best = null;
        long bestDistance = Long.MAX_VALUE;
        // Candidates must be active, opted into auto-adopt, owned by the placer and enclose the
        // position.
        for (HubNetwork network : store.all()) {
            if (!network.active()
                    || !network.autoAdopt()
                    || !network.owner().equals(placer.getUUID())
                    || !network.contains(pos.getX(), pos.getY(), pos.getZ())) {
                continue;
            }
            long dx = pos.getX() - network.anchorX();
            long dy = pos.getY() - network.anchorY();
            long dz = pos.getZ() - network.anchorZ();
            // Squared distance to the anchor, in long to avoid overflow. A point 3 blocks along x
            // from anchor A (9) loses to one offset (2,2,0) from anchor B (8). Ties keep the
            // network met first, because the comparison is strict.
            long distance = dx * dx + dy * dy + dz * dz;
            if (distance < bestDistance) {
                best = network;
                bestDistance = distance;
            }
        }
        if (best == null) {
            return false;
        }
        int before = best.size();
        // Capability was checked above, so true is passed. This path does not consult the rate
        // limiter or ChromaGuard, unlike wand edits.
        if (store.link(best.id(), placer.getUUID(),
                pos.getX(), pos.getY(), pos.getZ(), true, limits) != ChromaVerdict.OK) {
            return false;
        }
        // Size is read before the link so progression sees the growth from before to after.
        credit(level, store, best.id(), before);
        return true;
    }

    // ------------------------------------------------------------------
    // Shared machinery --------------------------------------------------
    // ------------------------------------------------------------------

    /** Credits a network's growth from {@code before} to its owner's progression. */
    private static void credit(ServerLevel level, ChromaNetworkStore store, long id, int before) {
        // The network is re-fetched, so a record missing by now credits nothing.
        HubNetwork network = store.get(id);
        if (network != null) {
            DecorMilestones.networkGrew(
                    level.getServer(), network.owner(), before, network.size());
        }
    }

    private static ChromaVerdict precheck(ServerLevel level, ServerPlayer player, long id) {
        // Order: global switch, existence, active state, then the player's role for LINK. Only
        // when this passes can linkBox and linkFlood use the network without a null check.
        if (!ChromaConfig.ENABLED.get()) {
            return ChromaVerdict.DISABLED;
        }
        HubNetwork network = store(level).get(id);
        if (network == null) {
            return ChromaVerdict.NO_NETWORK;
        }
        if (!network.active()) {
            return ChromaVerdict.INACTIVE;
        }
        return ChromaValidator.checkAction(network, player.getUUID(), ChromaAction.LINK);
    }

    private static ChromaVerdict linkOne(
            ServerLevel level, ServerPlayer player, ChromaNetworkStore store,
            long id, BlockPos pos, ChromaLimits limits) {
        BlockState state = level.getBlockState(pos);
        boolean capable = ChromaTags.isCapable(state);
        int x = pos.getX();
        int y = pos.getY();
        int z = pos.getZ();
        // The validator gets the block's capability and current claimant, so it alone decides
        // refusals such as another network's block or one that is already linked.
        ChromaVerdict rules = ChromaValidator.checkLink(
                store.get(id), player.getUUID(), x, y, z, capable,
                store.claimant(x, y, z), limits);
        if (rules != ChromaVerdict.OK) {
            return rules;
        }
        // Protection runs only after the rules pass, so the claim hook sees only otherwise valid
        // edits.
        if (!ChromaGuard.mayEdit(player, level, pos, state)) {
            return ChromaVerdict.PROTECTED;
        }
        // Read after all checks, so credit reflects exactly this link's growth.
        int before = store.get(id).size();
        ChromaVerdict verdict = store.link(id, player.getUUID(), x, y, z, capable, limits);
        if (verdict == ChromaVerdict.OK) {
            credit(level, store, id, before);
        }
        return verdict;
    }

    /**
     * Links an ordered candidate list, bounded by the selection cap and the
     * hub's remaining block-cap budget, paying the whole batch from the rate
     * limiter up front.
     */
    private static Selection linkAll(
            ServerLevel level, ServerPlayer player, ChromaNetworkStore store,
            long id, List<BlockPos> candidates) {
        ChromaLimits limits = ChromaLimits.fromConfig();
        HubNetwork network = store.get(id);
        // Remaining block-cap room, floored at zero for a network already at or over the cap.
        int room = Math.max(0, limits.maxBlocksPerHub() - network.size());
        // Example: cap 500 with size 480 gives room 20. With 50 candidates and maxSelection 64,
        // take is 20 and the verdict is BLOCK_CAP because 20 < 50. With room 100, maxSelection 40
        // and 50 candidates, take is 40 and the verdict is SELECTION_TOO_LARGE.
        int take = Math.min(Math.min(candidates.size(), limits.maxSelection()), room);
        // The whole batch is paid up front as one edit and take block ops. If refused, nothing is
        // linked and every candidate counts as refused.
        ChromaVerdict rate = limiter().tryAcquire(player.getUUID(), take, System.nanoTime());
        if (!rate.isOk()) {
            return new Selection(0, candidates.size(), rate);
        }
        int linked = 0;
        // Candidates beyond take count as refused without being tried.
        int refused = candidates.size() - take;
        ChromaVerdict first = take < candidates.size()
                ? (room < candidates.size() ? ChromaVerdict.BLOCK_CAP : ChromaVerdict.SELECTION_TOO_LARGE)
                : ChromaVerdict.OK;
        for (int k = 0; k < take; k++) {
            ChromaVerdict verdict = linkOne(level, player, store, id, candidates.get(k), limits);
            if (verdict == ChromaVerdict.OK) {
                linked++;
            } else if (verdict != ChromaVerdict.ALREADY_LINKED) {
                refused++;
                if (first == ChromaVerdict.OK) {
                    first = verdict;
                }
            }
        }
        return new Selection(linked, refused, first);
    }

    // ------------------------------------------------------------------
    // Messages ----------------------------------------------------------
    // ------------------------------------------------------------------

    /** A localized action-bar line for a refusal. */
    public static void tell(ServerPlayer player, ChromaVerdict verdict) {
        // Players without a network connection get nothing. The true flag sends the line to the
        // action bar, and the key suffix comes from the verdict id.
        if (player != null && player.connection != null) {
            player.sendSystemMessage(
                    Component.translatable("message.nerodecor.chroma." + verdict.id()), true);
        }
    }

    /** The bulk-click summary line, or the refusal when nothing was linked. */
    public static void tell(ServerPlayer player, Selection selection) {
        // A bulk click that linked nothing and carries a refusal shows that refusal. Otherwise the
        // linked and refused counts are shown, even when some blocks were refused.
        if (selection.linked() == 0 && !selection.verdict().isOk()) {
            tell(player, selection.verdict());
        } else if (player != null && player.connection != null) {
            player.sendSystemMessage(
                    Component.translatable("message.nerodecor.chroma.selection",
                            selection.linked(), selection.refused()), true);
        }
    }
}
