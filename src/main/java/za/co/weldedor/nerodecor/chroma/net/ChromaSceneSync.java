package za.co.weldedor.nerodecor.chroma.net;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import za.co.weldedor.nerodecor.chroma.ChromaResult;
import za.co.weldedor.nerodecor.chroma.SceneSlots;
import za.co.weldedor.nerodecor.chroma.SceneSyncCodec;
import za.co.weldedor.nerodecor.chroma.server.ChromaAnimationConfig;
import za.co.weldedor.nerodecor.chroma.server.ChromaNetworkStore;
import za.co.weldedor.nerodecor.chroma.server.ChromaScenes;
import za.co.weldedor.nerodecor.chroma.server.HubNetwork;

/**
 * Pushes hub scene state to the players who watch it.
 *
 * <p>Two streams. The <b>scene state</b> &mdash; anchor, active slot, start
 * tick, seed and the active scene &mdash; is change-driven and goes to every
 * watcher whenever the scene revision or the animation option changes. The
 * <b>zone map</b> is only sent while a scene is playing, is rate-limited to
 * one send per {@link #ZONE_INTERVAL_NANOS}, and is sent only when its hash
 * differs from the last one sent.</p>
 */
public final class ChromaSceneSync {

    /** Minimum gap between zone-map sends: half a second. */
    private static final long ZONE_INTERVAL_NANOS = 500_000_000L;

    /** What a (level, network) last announced, so unchanged means unsent. */
    private static final class Sent {
        boolean initialised;
        /**
         * Integer.MIN_VALUE acts as a revision no network reports, so it forces a resend.
         */
        int revision = Integer.MIN_VALUE;
        boolean animationsOff;
        /** Set when the zone map may have changed since the last send. */
        boolean zonesDirty = true;
        boolean zonesSent;
        long zoneHash;
        /**
         * Half of Long.MIN_VALUE lets now minus this stay positive without overflow, so the first
         * zone send is never delayed.
         */
        long lastZoneSend = Long.MIN_VALUE / 2;
    }

    /** Weakly keyed: an unloaded level takes its state with it. */
    private static final Map<ServerLevel, Map<Long, Sent>> LEVELS = new WeakHashMap<>();

    private ChromaSceneSync() {
    }

    private static Map<Long, Sent> sent(final ServerLevel level) {
        return LEVELS.computeIfAbsent(level, ignored -> new HashMap<>());
    }

    /** Flags one network&rsquo;s zone map and scene state stale. */
    static void touched(final ServerLevel level, final long networkId) {
        // Networks not yet tracked are left alone; their first sync already sends everything.
        final Sent s = sent(level).get(networkId);
        if (s != null) {
            s.zonesDirty = true;
            // Forces the scene state to be resent as well.
            s.revision = Integer.MIN_VALUE;
        }
    }

    /**
     * Sends the full scene state, and the zone map when a scene is playing,
     * to players who have just started watching a network. Nobody already
     * watching is touched.
     */
    static void onNewcomers(final ServerLevel level, final HubNetwork network,
            final Collection<ServerPlayer> newcomers) {
        if (newcomers.isEmpty()) {
            return;
        }
        final List<CustomPacketPayload> packets = new ArrayList<>();
        // A state that fails to encode is skipped, but the zone map may still go out.
        final CustomPacketPayload state = state(network);
        if (state != null) {
            packets.add(state);
        }
        if (playing(network)) {
            packets.addAll(zoneMap(network));
        }
        for (final ServerPlayer player : newcomers) {
            for (final CustomPacketPayload packet : packets) {
                ChromaNet.sendToPlayer(player, packet);
            }
        }
    }

    /** One sync pass over the watched networks of a level. */
    static void tick(final ServerLevel level, final ChromaNetworkStore store,
            final Map<Long, Set<UUID>> watched, final long now) {
        // Scenes advance before the comparison so this pass sees this tick's revisions.
        ChromaScenes.tick(level, false);
        final Map<Long, Sent> sentMap = sent(level);
        // Forget networks nobody watches any more; a watch that resumes starts afresh.
        sentMap.keySet().retainAll(watched.keySet());
        final boolean off = !ChromaAnimationConfig.ANIMATIONS.get();
        for (final Map.Entry<Long, Set<UUID>> e : watched.entrySet()) {
            final HubNetwork network = store.get(e.getKey());
            final Set<UUID> watchers = e.getValue();
            if (network == null || watchers.isEmpty()) {
                continue;
            }
            final Sent s = sentMap.computeIfAbsent(network.id(), ignored -> new Sent());
            // Relies on onNewcomers having already run for this watch; otherwise the first state
            // would never be sent.
            if (!s.initialised) {
                // First sight of this watch: the newcomer path already
                // delivered the full state and zone map, so only record what
                // was sent.
                s.initialised = true;
                s.revision = network.scenes().revision();
                s.animationsOff = off;
                if (playing(network)) {
                    s.zoneHash = zoneHash(network);
                    s.zonesSent = true;
                    s.zonesDirty = false;
                    s.lastZoneSend = now;
                }
                continue;
            }
            // A new revision or a flipped animation option resends the state.
            if (s.revision != network.scenes().revision() || s.animationsOff != off) {
                s.revision = network.scenes().revision();
                s.animationsOff = off;

                final CustomPacketPayload state = state(network);
                if (state != null) {
                    send(level, watchers, List.of(state));
                }
                // No zone map has gone out yet, so one is due.
                if (!s.zonesSent) {
                    s.zonesDirty = true;
                }
            }

            // Dirtiness is cleared only once the interval allows a send, so a change inside the
            // half second waits for the next pass.
            if (playing(network) && s.zonesDirty && now - s.lastZoneSend >= ZONE_INTERVAL_NANOS) {
                final long hash = zoneHash(network);
                // An unchanged hash means there is nothing new to send.
                s.zonesDirty = false;
                // Equal hashes skip the send but do not move lastZoneSend, so a real change can
                // follow immediately.
                if (s.zonesSent && hash == s.zoneHash) {
                    continue;
                }
                s.zoneHash = hash;
                s.zonesSent = true;
                s.lastZoneSend = now;
                send(level, watchers, zoneMap(network));
            }
        }
    }

    /** Whether the network is active, has an active scene, and animations are on. */
    private static boolean playing(final HubNetwork network) {
        return network.active()
                && network.scenes().activeScene() != null
                && ChromaAnimationConfig.ANIMATIONS.get();
    }

    private static CustomPacketPayload state(final HubNetwork network) {
        // With animations off the state carries flag 1, slot -1 and no scene, so clients stop
        // playback.
        final boolean off = !ChromaAnimationConfig.ANIMATIONS.get();
        final SceneSlots slots = network.scenes();
        final SceneSyncCodec.SceneState state = new SceneSyncCodec.SceneState(
                network.id(),
                network.anchorX(), network.anchorY(), network.anchorZ(),
                off ? 1 : 0,
                off ? -1 : slots.active(),
                slots.startTick(),
                ChromaScenes.seed(network),
                off ? null : slots.activeScene());
        final ChromaResult<byte[]> bytes = SceneSyncCodec.encodeScene(state);
        return bytes.isOk() ? new ChromaScenePayloads.SceneState(bytes.value()) : null;
    }

    private static List<CustomPacketPayload> zoneMap(final HubNetwork network) {
        final List<Integer> offsets = network.linkedOffsets();
        final int[] rel = new int[offsets.size()];
        final int[] zones = new int[rel.length];
        for (int i = 0; i < rel.length; i++) {
            rel[i] = offsets.get(i);
            // Negative zones are sent as 0.
            zones[i] = Math.max(0, network.zoneAt(rel[i]));
        }
        final List<CustomPacketPayload> out = new ArrayList<>();
        // The codec may split a large map into several payloads, each under MAX_BYTES.
        for (final byte[] part : SceneSyncCodec.encodeZoneMap(network.id(), rel, zones)) {
            out.add(new ChromaScenePayloads.ZoneMap(part));
        }
        return out;
    }

    /**
     * What the zone map looks like to a player, as one comparable value:
     * the (relative offset, zone) of every linked node, plus the anchor.
     */
    static long zoneHash(final HubNetwork network) {
        // Entries are summed, so their order does not matter.
        long h = -7046029254386353131L * (network.linkedOffsets().size() + 1);
        for (final int rel : network.linkedOffsets()) {
            // The offset is shifted past the zone byte so the pair forms one value; offset 3 with
            // zone 2 gives 770.
            long v = ((long) rel << 8) | (network.zoneAt(rel) & 0xFF);
            v *= -4658895280553007687L;
            // Adding rather than xoring keeps duplicate entries from cancelling out.
            h += v ^ (v >>> 31);
        }
        // The map is relative to the anchor, so a moved anchor must change the hash.
        return h ^ (network.anchorX() * 31L + network.anchorY() * 17L + network.anchorZ());
    }

    private static void send(final ServerLevel level, final Set<UUID> players,
            final List<CustomPacketPayload> payloads) {
        for (final UUID id : players) {
            // Watchers who have logged out resolve to null and are skipped.
            final ServerPlayer player = level.getServer().getPlayerList().getPlayer(id);
            if (player != null) {
                for (final CustomPacketPayload payload : payloads) {
                    ChromaNet.sendToPlayer(player, payload);
                }
            }
        }
    }

}
