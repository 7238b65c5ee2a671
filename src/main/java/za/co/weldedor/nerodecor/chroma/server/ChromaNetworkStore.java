package za.co.weldedor.nerodecor.chroma.server;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.LongPredicate;

import za.co.weldedor.nerodecor.chroma.ChromaColor;
import za.co.weldedor.nerodecor.chroma.ChromaOp;
import za.co.weldedor.nerodecor.chroma.ChromaOpBatch;
import za.co.weldedor.nerodecor.chroma.RelativePos;

/** The server-wide registry of hub networks and the block claims they hold. */
public final class ChromaNetworkStore {
    /**
     * Insertion order is kept, so all() and the purge scans visit networks in creation or adoption
     * order.
     */
    private final Map<Long, HubNetwork> networks = new LinkedHashMap<>();
    /** Packed block pos -> id of the network that currently claims it. */
    private final Map<Long, Long> claims = new HashMap<>();

    private Runnable onChange = () -> {};
    /**
     * Ordered and de-duplicated, so a network touched many times between drains is reported once,
     * in first-touch order.
     */
    private final Set<Long> touched = new LinkedHashSet<>();

    /** Sets the listener run on every persisted-state change; null resets it to a no-op. */
    public void onChange(Runnable listener) { onChange = listener == null ? () -> {} : listener; }
    private void changed() { onChange.run(); }
    private void touch(long networkId) { touched.add(networkId); }

    /** Reports a change to a known network's scenes. */
    void scenesChanged(long networkId) {
        // Changes for ids that are not registered are ignored and do not fire the listener.
        if (networks.containsKey(networkId)) {
            changed();
        }
    }

    /** Returns and clears the distinct networks touched since the last drain. */
    public Set<Long> drainTouched() {
        if (touched.isEmpty()) {
            // Returns an immutable empty set rather than allocating when nothing was touched.
            return Set.of();
        }
        // The set is copied before clearing so the caller's result is unaffected by later touches.
        Set<Long> out = new LinkedHashSet<>(touched);
        touched.clear();
        return out;
    }

    public HubNetwork get(long id) { return networks.get(id); }
    public Collection<HubNetwork> all() { return Collections.unmodifiableCollection(networks.values()); }
    public int count() { return networks.size(); }

    /** The network currently claiming the position, or 0. */
    public long claimant(int x, int y, int z) {
        Long id = claims.get(ChromaPos.pack(x, y, z));
        // 0 stands for "unclaimed", so a network with id 0 could not be told apart from a free
        // position here.
        return id == null ? 0L : id;
    }

    public int ownedBy(UUID player) {
        int n = 0;
        for (HubNetwork h : networks.values()) {
            if (h.owner().equals(player)) {
                n++;
            }
        }
        return n;
    }

    /**
     * Creates and activates a hub. Throws if the id is already in use.
     */
    public HubNetwork create(long id, UUID owner, int ax, int ay, int az, int sizeX, int sizeY, int sizeZ) {
        if (networks.containsKey(id)) {
            throw new IllegalArgumentException("network id in use");
        }
        HubNetwork hub = new HubNetwork(id, owner, sizeX, sizeY, sizeZ);
        hub.setAnchor(ax, ay, az);
        // inactiveSince is 0 for an active hub, which purgeInactive treats as "never went
        // dormant".
        hub.setActive(true, 0L);
        networks.put(id, hub);
        touch(id);
        changed();
        return hub;
    }

    /** Adopts a network wholesale. Claims are re-derived if it is active. */
    public void adopt(HubNetwork hub) {
        networks.put(hub.id(), hub);
        if (hub.active()) {
            // Every stored link is kept unless claimAll drops it, for example when another hub
            // already claims that position.
            claimAll(hub, pos -> true);
        }
        touch(hub.id());
        changed();
    }

    /** Removes a hub entirely, freeing every linked block's claim. */
    public HubNetwork remove(long id) {
        HubNetwork hub = networks.remove(id);
        if (hub != null) {
            release(hub);
            touch(id);
            changed();
        }
        return hub;
    }

    /** Validates then links a block-offset. {@code capable} comes from the call site. */
    public ChromaVerdict link(long networkId, UUID player, int x, int y, int z,
                              boolean capable, ChromaLimits limits) {
        HubNetwork hub = networks.get(networkId);
        // The validator is given the current claimant, so it can refuse a block held by another
        // network.
        ChromaVerdict v = ChromaValidator.checkLink(hub, player, x, y, z, capable,
                claimant(x, y, z), limits);
        if (v == ChromaVerdict.OK) {
            // Links are stored relative to the anchor, starting with palette index 0 and zone 0.
            hub.put(RelativePos.pack(x - hub.anchorX(), y - hub.anchorY(), z - hub.anchorZ()), 0, 0);
            claims.put(ChromaPos.pack(x, y, z), networkId);
            touch(networkId);
            changed();
        }
        return v;
    }

    public ChromaVerdict unlink(long networkId, UUID player, int x, int y, int z) {
        HubNetwork hub = networks.get(networkId);
        ChromaVerdict v = ChromaValidator.checkUnlink(hub, player, x, y, z);
        if (v == ChromaVerdict.OK) {
            hub.remove(RelativePos.pack(x - hub.anchorX(), y - hub.anchorY(), z - hub.anchorZ()));
            long key = ChromaPos.pack(x, y, z);
            // The claim is removed only if this network holds it, so another hub's claim on the
            // same position survives.
            if (claims.getOrDefault(key, 0L) == networkId) {
                claims.remove(key);
            }
            touch(networkId);
            changed();
        }
        return v;
    }

    /**
     * Drops a single linked block-offset from whichever network claims it. Unlike {@link #unlink},
     * it needs no caller-supplied id and does no owner check. Clears both the network's map entry
     * and the claim, so a later scan finds the position free.
     *
     * @return whether a record was actually removed (false if the position was unclaimed)
     */
    public boolean forgetBlock(int x, int y, int z) {
        long key = ChromaPos.pack(x, y, z);
        // The claim is removed first. If the owning network is no longer registered, the claim is
        // still cleared and the removal still counts.
        Long owner = claims.remove(key);
        if (owner == null) {
            return false;
        }
        HubNetwork hub = networks.get(owner);
        if (hub != null) {
            hub.remove(RelativePos.pack(x - hub.anchorX(), y - hub.anchorY(), z - hub.anchorZ()));
        }
        touch(owner);
        changed();
        return true;
    }

    /**
     * Activates a hub at a new anchor, re-deriving claims. Positions claimed by another network,
     * outside the bounds, or vetoed by {@code keep} are dropped.
     *
     * @return how many linked positions were dropped
     */
    public int activate(long networkId, int ax, int ay, int az, LongPredicate keep) {
        HubNetwork hub = networks.get(networkId);
        if (hub == null) {
            return 0;
        }
        // Claims must be released while the old anchor is still set, because absolute keys are
        // derived from the anchor.
        if (hub.active()) {
            release(hub);
        }
        hub.setAnchor(ax, ay, az);
        hub.setActive(true, 0L);
        int dropped = claimAll(hub, keep);
        touch(networkId);
        changed();
        return dropped;
    }
    public void deactivate(long networkId, long nowMillis) {
        HubNetwork hub = networks.get(networkId);
        if (hub == null || !hub.active()) {
            return;
        }
        // Release happens before the flag flips, so the hub's claims are freed using its current
        // anchor.
        release(hub);
        hub.setActive(false, nowMillis);
        touch(networkId);
        changed();
    }
    /**
     * Applies a decoded paint batch, all-or-nothing: the role, palette references, links, zones
     * and {@code mayEdit} are all checked before anything is written.
     *
     * @return {@link ChromaVerdict#OK}, or the first verdict that blocked the batch
     */
    public ChromaVerdict applyOps(long networkId, UUID by, ChromaOpBatch batch, LongPredicate mayEdit) {
        HubNetwork hub = networks.get(networkId);
        if (hub == null) {
            return ChromaVerdict.NO_NETWORK;
        }
        if (!hub.active()) {
            return ChromaVerdict.INACTIVE;
        }
        ChromaVerdict role = ChromaValidator.checkAction(hub, by, ChromaAction.PAINT);
        if (!role.isOk()) {
            return role;
        }
        // Every palette index in the batch must resolve against the current palette size before
        // any op is applied.
        if (batch.firstUnresolvedIndex(hub.palette().size()) >= 0) {
            return ChromaVerdict.BAD_OP;
        }
        for (ChromaOp op : batch.ops()) {
            // Palette-entry ops index the palette, not a block, so the link, zone and edit checks
            // do not apply to them.
            if (op.kind() == ChromaOp.Kind.SET_PALETTE_ENTRY) {
                continue;
            }
            // This pass returns on the first failing op, so a rejected batch leaves the hub
            // untouched.
            if (!hub.isLinkedOffset(op.target())) {
                return ChromaVerdict.NOT_LINKED;
            }
            if (op.kind() == ChromaOp.Kind.ASSIGN_ZONE && op.value() >= hub.zones().size()) {
                return ChromaVerdict.BAD_ZONE;
            }
            if (!mayEdit.test(hub.absolute(op.target()))) {
                return ChromaVerdict.PROTECTED;
            }
        }
        // This write pass runs only after every op has passed validation, which makes the batch
        // all-or-nothing.
        for (ChromaOp op : batch.ops()) {
            switch (op.kind()) {
                case SET_PALETTE_ENTRY -> hub.palette().set(op.target(), ChromaColor.fromPacked(op.value()));
                // Setting a colour index keeps the block's existing zone.
                case SET_INDEX -> hub.put(op.target(), op.value(), hub.zoneAt(op.target()));
                // Assigning a zone keeps the block's existing colour index.
                case ASSIGN_ZONE -> hub.put(op.target(), hub.paletteIndexAt(op.target()), op.value());
                default -> { }
            }
        }
        // An empty batch returns OK without touching the network or firing the listener.
        if (batch.size() > 0) {
            touch(networkId);
            changed();
        }
        return ChromaVerdict.OK;
    }

    public ChromaVerdict setTrust(long networkId, UUID by, UUID other, ChromaRole role) {
        HubNetwork hub = networks.get(networkId);
        ChromaVerdict v = hub == null ? ChromaVerdict.NO_NETWORK : ChromaValidator.checkTrust(hub, by, other, role);
        if (v.isOk() && hub != null) {
            hub.setTrust(other, role);
            // Trust changes fire the listener but do not mark the network as touched.
            changed();
        }
        return v;
    }

    public ChromaVerdict addZone(long networkId, UUID by, String name, int channel, ChromaLimits limits) {
        HubNetwork hub = networks.get(networkId);
        if (hub == null) {
            return ChromaVerdict.NO_NETWORK;
        }
        ChromaVerdict v = ChromaValidator.checkAddZone(hub, by, name, channel, limits);
        if (v.isOk()) {
            // The name has already passed the validator, so the sanitised form is expected to be
            // present here.
            hub.addZone(new HubNetwork.Zone(ChromaValidator.sanitiseZoneName(name).orElseThrow(), channel));
            changed();
        }
        return v;
    }

    public ChromaVerdict setAutoAdopt(long networkId, UUID by, boolean on) {
        HubNetwork hub = networks.get(networkId);
        ChromaVerdict v = ChromaValidator.checkAction(hub, by, ChromaAction.MANAGE);
        if (v.isOk()) {
            hub.setAutoAdopt(on);
            changed();
        }
        return v;
    }

    /**
     * Resizes a hub's volume. The request is validated before anything is touched, so a rejected
     * resize has no effect; on success every block outside the new bounds is forgotten (its claim
     * freed) and claims are re-derived for the rest if the hub is active.
     */
    public ChromaVerdict setVolume(long networkId, UUID by, int sizeX, int sizeY, int sizeZ) {
        HubNetwork hub = networks.get(networkId);
        ChromaVerdict v = ChromaValidator.checkAction(hub, by, ChromaAction.MANAGE);
        if (!v.isOk()) {
            return v;
        }
        v = ChromaValidator.checkVolumeSize(sizeX, sizeY, sizeZ);
        if (!v.isOk()) {
            return v;
        }
        boolean wasActive = hub.active();
        if (wasActive) {
            // Claims are released under the old size and anchor, before the bounds change.
            release(hub);
        }
        hub.setSize(sizeX, sizeY, sizeZ);
        // Links that now fall outside the bounds are dropped (their claims were just released).
        for (int rel : hub.linkedOffsets()) {
            // This prunes out-of-bounds links even for inactive hubs, which have no claims to
            // re-derive.
            if (!hub.containsOffset(RelativePos.x(rel), RelativePos.y(rel), RelativePos.z(rel))) {
                hub.remove(rel);
            }
        }
        if (wasActive) {
            // claimAll checks the bounds again and also drops positions already claimed by other
            // hubs.
            claimAll(hub, pos -> true);
        }
        touch(networkId);
        changed();
        return ChromaVerdict.OK;
    }
    /**
     * Erases {@code player} from every network. Their own hubs are orphaned (not destroyed);
     * on other hubs the player is forgotten.
     */
    public boolean eraseFor(UUID player, long nowMillis) {
        // NO_OWNER marks an orphaned hub's owner, so it can never be erased as a player.
        if (player == null || HubNetwork.NO_OWNER.equals(player)) {
            return false;
        }
        boolean any = false;
        for (HubNetwork hub : networks.values()) {
            // Hubs that are already orphaned are skipped, so their orphanedSince time is not
            // reset. Forgetting the player elsewhere fires the listener but does not mark those
            // hubs as touched.
            if (!hub.orphaned() && hub.owner().equals(player)) {
                hub.orphan(nowMillis);
                touch(hub.id());
                any = true;
            } else if (hub.forget(player)) {
                any = true;
            }
        }
        if (any) {
            changed();
        }
        return any;
    }

    /**
     * Drops orphaned hubs older than {@code retentionMillis}, freeing their claims.
     */
    public int purgeOrphaned(long nowMillis, long retentionMillis) {
        // Ids are collected first so the map is not modified while it is being iterated.
        List<Long> stale = new ArrayList<>();
        for (HubNetwork hub : networks.values()) {
            // The comparison is strict. With a retention of 1000, a hub orphaned exactly 1000 ms
            // ago is kept.
            if (hub.orphaned() && nowMillis - hub.orphanedSince() > retentionMillis) {
                stale.add(hub.id());
            }
        }
        for (long id : stale) {
            HubNetwork hub = networks.remove(id);
            if (hub != null) {
                release(hub);
                touch(id);
            }
        }
        if (!stale.isEmpty()) {
            changed();
        }
        return stale.size();
    }

    /**
     * Assigns a new owner to an orphaned hub.
     *
     * @return {@link ChromaVerdict#OK}, or why the claim was refused
     */
    public ChromaVerdict claimOrphan(long networkId, UUID newOwner) {
        HubNetwork hub = networks.get(networkId);
        if (hub == null) {
            return ChromaVerdict.NO_NETWORK;
        }
        // Only orphaned hubs can be claimed, and the new owner must be a real player.
        if (!hub.orphaned() || newOwner == null || HubNetwork.NO_OWNER.equals(newOwner)) {
            return ChromaVerdict.NO_PERMISSION;
        }
        hub.claimOrphan(newOwner);
        touch(networkId);
        changed();
        return ChromaVerdict.OK;
    }

    /** Drops dormant networks older than {@code retentionMillis}. */
    public int purgeInactive(long nowMillis, long retentionMillis) {
        List<Long> stale = new ArrayList<>();
        for (HubNetwork hub : networks.values()) {
            // An inactiveSince of 0 means the hub was never deactivated, so such hubs are never
            // purged here.
            if (!hub.active() && hub.inactiveSince() > 0 && nowMillis - hub.inactiveSince() > retentionMillis) {
                stale.add(hub.id());
            }
        }
        stale.forEach(id -> { networks.remove(id); touch(id); });
        if (!stale.isEmpty()) {
            changed();
        }
        return stale.size();
    }

    /** Releases every claim a network holds. */
    private void release(HubNetwork hub) {
        for (int rel : hub.linkedOffsets()) {
            long key = hub.absolute(rel);
            // Only claims this hub holds are freed, leaving positions owned by other networks
            // intact.
            if (claims.getOrDefault(key, 0L) == hub.id()) {
                claims.remove(key);
            }
        }
    }

    /**
     * Re-derives claims for a hub. Drops a position when another hub claims it first, when it has
     * drifted outside the (possibly changed) bounds, or when {@code keep} vetoes it. Returns the
     * number dropped.
     */
    private int claimAll(HubNetwork hub, LongPredicate keep) {
        int dropped = 0;
        for (int rel : hub.linkedOffsets()) {
            long key = hub.absolute(rel);
            Long claimant = claims.get(key);
            boolean outsideBounds = !hub.containsOffset(RelativePos.x(rel), RelativePos.y(rel), RelativePos.z(rel));
            // The first hub to claim a position keeps it. keep is consulted only for positions
            // that are in bounds and not held by another hub.
            if (outsideBounds || (claimant != null && claimant != hub.id()) || !keep.test(key)) {
                hub.remove(rel);
                dropped++;
                continue;
            }
            // This re-puts the hub's own existing claims as well, which is harmless.
            claims.put(key, hub.id());
        }
        return dropped;
    }
}
