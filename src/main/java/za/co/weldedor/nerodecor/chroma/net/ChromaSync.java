package za.co.weldedor.nerodecor.chroma.net;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import za.co.weldedor.nerodecor.NeroDecorCommon;
import za.co.weldedor.nerodecor.chroma.ChromaDelta;
import za.co.weldedor.nerodecor.chroma.ChromaLightSchedule;
import za.co.weldedor.nerodecor.chroma.ChromaPalette;
import za.co.weldedor.nerodecor.chroma.ChromaResult;
import za.co.weldedor.nerodecor.chroma.ChromaSyncCodec;
import za.co.weldedor.nerodecor.chroma.ChromaSyncState;
import za.co.weldedor.nerodecor.chroma.server.ChromaConfig;
import za.co.weldedor.nerodecor.chroma.server.ChromaNetworkStore;
import za.co.weldedor.nerodecor.chroma.server.ChromaNetworks;
import za.co.weldedor.nerodecor.chroma.server.HubNetwork;
import za.co.weldedor.nerodecor.chroma.server.privacy.ChromaPrivacy;
import za.co.weldedor.nerodecor.content.NeonFold;
import za.co.weldedor.nerodecor.content.block.ChromaCubeBlock;
import za.co.weldedor.nerodecor.link.NeroDecorLinkModule;

/**
 * Tracks each hub's watchers (players tracking the hub's anchor chunk), flushes
 * {@link ChromaSyncState} as snapshots or deltas, and resyncs newcomers with a
 * snapshot. Also drives the cube lighting: light levels are scheduled per linked
 * cube and applied in bounded batches each tick.
 *
 * <p>
 * State is kept per level, and every level is ticked from one server-tick
 * handler.
 */
public final class ChromaSync {

	static final int SCAN_INTERVAL_TICKS = 10; // 0.5 s
	/**
	 * Maximum number of scheduled light updates applied per tick.
	 */

	private static final int LIGHT_UPDATES_PER_TICK = 256;
	private static final int FULL_LIGHT = 15;
	/**
	 * Relight at most this many loaded chunks per tick; the rest wait their turn.
	 * The pending queue is also capped in total, dropping the oldest entry on
	 * overflow.
	 */

	static final int RELIGHT_CHUNKS_PER_TICK = 16;
	private static final int MAX_PENDING_CHUNKS = 4096;

	private record LoadedChunk(ServerLevel level, int minX, int minZ) {
	}

	private static final Queue<LoadedChunk> LOADED = new ConcurrentLinkedQueue<>();

	private static final class Tracked {
		final ChromaSyncState state;
		Set<UUID> watchers = new HashSet<>();

		Tracked(long networkId) {
			this.state = new ChromaSyncState(networkId);
		}
	}

	private static final class LevelSync {
		final Map<Long, Tracked> tracked = new HashMap<>();
		final Map<Long, Set<Long>> lit = new HashMap<>();
		final ChromaLightSchedule light = new ChromaLightSchedule();
		/**
		 * Loaded-chunk areas pending a relight, as {@code {minX, minZ}} pairs (FIFO,
		 * bounded by {@link #MAX_PENDING_CHUNKS}).
		 */

		final ArrayDeque<long[]> loadedChunks = new ArrayDeque<>();
	}

	private static final Map<ServerLevel, LevelSync> LEVELS = new WeakHashMap<>();
	private static int ticks;

	private ChromaSync() {
	}

	public static void tick(MinecraftServer server) {
		// These module ticks run even while Chroma is disabled.
		NeroDecorLinkModule.serverTick(server);
		NeonFold.drainPending();
		ChromaPrivacy.tick(server);
		if (!ChromaConfig.ENABLED.get()) {
			// Loads queued while disabled are discarded, so chunks loaded during that time are
			// never relit from this queue.
			LOADED.clear();
			return;
		}
		LoadedChunk pendingChunk;
		// The queue is concurrent because chunkLoaded may be called off the server thread; it is
		// drained into per-level queues only here, on the tick thread.
		while ((pendingChunk = LOADED.poll()) != null) {
			ArrayDeque<long[]> queue = LEVELS.computeIfAbsent(pendingChunk.level(), ignored -> new LevelSync()).loadedChunks;
			// With the cap at 4096, the 4097th pending chunk evicts the oldest, so under heavy
			// loading some early chunks are never relit.
			if (queue.size() >= MAX_PENDING_CHUNKS) {
				queue.poll(); // full: drop the oldest pending chunk
			}

			queue.add(new long[]{pendingChunk.minX(), pendingChunk.minZ()});
		}
		long now = System.nanoTime();
		// With SCAN_INTERVAL_TICKS = 10, watcher scans run on ticks 10, 20, 30 and so on, while
		// flushes and light batches still run every tick.
		boolean scan = ++ticks % SCAN_INTERVAL_TICKS == 0;

		for (ServerLevel level : server.getAllLevels()) {
			tickLevel(level, now, scan);
		}
	}

	public static void tickLevel(ServerLevel level, long now, boolean scan) {
		ChromaNetworkStore store = ChromaNetworks.store(level);
		LevelSync sync = LEVELS.computeIfAbsent(level, ignored -> new LevelSync());

		// Each touched network is marked dirty for the next flush and relit, even when nobody
		// watches it.
		for (long id : store.drainTouched()) {
			Tracked tracked = sync.tracked.get(id);
			if (tracked != null)
				tracked.state.markDirty();
			relight(level, sync, id, store.get(id));
			ChromaSceneSync.touched(level, id);
		}

		// Relighting runs before scan and flush, so requests from newly loaded chunks are queued
		// before this tick's light batch is drained.
		relightLoaded(level, store, sync);

		if (scan)
			scan(level, store, sync);
		flush(level, store, sync, now);

		// This builds a fresh map that shares each hub's watcher set. Because scan replaces the
		// set instead of editing it, the scene sync sees this tick's sets.
		Map<Long, Set<UUID>> watched = new HashMap<>();
		sync.tracked.forEach((id, tracked) -> watched.put(id, tracked.watchers));
		ChromaSceneSync.tick(level, store, watched, now);
		// At most LIGHT_UPDATES_PER_TICK = 256 updates are applied per tick. Updates not yet due
		// or beyond the cap stay scheduled.
		for (ChromaLightSchedule.Update update : sync.light.drain(now, LIGHT_UPDATES_PER_TICK)) {
			BlockPos pos = BlockPos.of(update.pos());
			if (!level.isLoaded(pos))
				continue; // chunk unloaded between schedule and apply
			BlockState state = level.getBlockState(pos);
			// Only apply to chroma cubes whose light level actually changes.
			if (!(state.getBlock() instanceof ChromaCubeBlock)
					|| state.getValue(ChromaCubeBlock.LIGHT) == update.level()) {
				continue;
			}
			// UPDATE_CLIENTS sends the new state to clients without neighbour updates.
			level.setBlock(pos, state.setValue(ChromaCubeBlock.LIGHT, update.level()), Block.UPDATE_CLIENTS);

		}
	}

	private static void scan(ServerLevel level, ChromaNetworkStore store, LevelSync sync) {
		Set<Long> live = new HashSet<>();
		for (HubNetwork network : store.all()) {
			if (!network.active())
				continue;
			long id = network.id();
			List<ServerPlayer> near = level.getChunkSource().chunkMap
					.getPlayers(new ChunkPos(network.anchorX() >> 4, network.anchorZ() >> 4), false);
			Tracked tracked = sync.tracked.get(id);
			if (near.isEmpty()) {
				// nobody in range: revert visuals, stop tracking, next join resyncs
				if (tracked != null) {
					// The clear goes to the previous watchers, who may have just left range,
					// before the entry is dropped. A later watcher starts from a new Tracked with
					// nothing sent.
					sendTo(level, tracked.watchers, clear(id));
					sync.tracked.remove(id);
				}
				continue;
			}
			live.add(id);
			if (tracked == null) {
				tracked = new Tracked(id);
				sync.tracked.put(id, tracked);
			}
			Set<UUID> now = new HashSet<>();
			List<ServerPlayer> newcomers = new ArrayList<>();
			for (ServerPlayer player : near) {
				now.add(player.getUUID());
				if (!tracked.watchers.contains(player.getUUID())) {
					newcomers.add(player);
				}
			}
			Set<UUID> leavers = new HashSet<>(tracked.watchers);
			leavers.removeAll(now);
			// Only players who left get a clear. Players who stayed keep their view and receive
			// nothing new here.
			sendTo(level, leavers, clear(id));
			// The watcher set is replaced rather than edited in place, so a map built from an
			// earlier set is not changed by this scan.
			tracked.watchers = now;
			// Newcomers get a resync only once the state has sent something. Before the first
			// flush, that flush delivers the state to every watcher.
			if (tracked.state.hasSent() && !newcomers.isEmpty()) {
				List<CustomPacketPayload> parts = snapshotParts(tracked.state);
				for (ServerPlayer player : newcomers) {
					parts.forEach(part -> ChromaNet.sendToPlayer(player, part));
				}

			}
			ChromaSceneSync.onNewcomers(level, network, newcomers);
		}
		// hubs broken or deactivated: wipe their clients
		Iterator<Map.Entry<Long, Tracked>> it = sync.tracked.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<Long, Tracked> e = it.next();
			if (!live.contains(e.getKey())) {
				sendTo(level, e.getValue().watchers, clear(e.getKey()));
				it.remove();
			}
		}
	}

	private static void flush(ServerLevel level, ChromaNetworkStore store, LevelSync sync, long now) {
		Iterator<Map.Entry<Long, Tracked>> it = sync.tracked.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<Long, Tracked> e = it.next();
			Tracked tracked = e.getValue();
			// Entries with no watchers are skipped without calling flush, so their state keeps its
			// pending changes until someone watches.
			if (tracked.watchers.isEmpty() || !tracked.state.due(now))
				continue;
			HubNetwork network = store.get(tracked.state.network());
			// A hub that vanished or went inactive between scans is cleared here instead of
			// waiting for the next scan.
			if (network == null || !network.active()) {
				sendTo(level, tracked.watchers, clear(tracked.state.network()));
				it.remove();
				continue;
			}
			ChromaSyncState.Flush flush = tracked.state.flush(now, network.anchorX(), network.anchorY(),
					network.anchorZ(), layout(network), network.palette().toPacked());
			switch (flush.kind()) {
				case SNAPSHOT -> sendTo(level, tracked.watchers, snapshotParts(tracked.state));
				case DELTA -> {
					ChromaResult<byte[]> bytes = ChromaSyncCodec.encodeDelta(flush.delta());
					if (bytes.isOk()) {
						sendTo(level, tracked.watchers, List.of(new ChromaPayloads.Delta(bytes.value())));
					} else {
						// If delta encoding fails, the full snapshot built from the shadow state
						// is sent instead.
						sendTo(level, tracked.watchers, snapshotParts(tracked.state)); // encode failed → resync
					}

				}
				// Any other flush kind sends nothing this tick.
				default -> {
				}
			}

		}
	}

	/**
	 * Maps each linked offset of the network to its palette index.
	 */

	static Map<Integer, Integer> layout(HubNetwork network) {
		Map<Integer, Integer> out = new HashMap<>();
		for (int rel : network.linkedOffsets()) {
			out.put(rel, network.paletteIndexAt(rel));
		}

		return out;
	}

	private static List<CustomPacketPayload> snapshotParts(ChromaSyncState state) {
		int[][] blocks = state.shadowBlocks();
		ChromaResult<List<byte[]>> parts = ChromaSyncCodec.encodeSnapshotParts(state.network(), state.anchorX(),
				state.anchorY(), state.anchorZ(), state.shadowPalette(), blocks[0], blocks[1]);
		if (!parts.isOk()) {
			NeroDecorCommon.LOGGER.warn("[NeroDecor] Chroma snapshot could not be encoded ({})", parts.error());
			// An encoding failure gives an empty list, which sendTo treats as nothing to send, so
			// newcomers and watchers get no snapshot.
			return List.of();
		}

		List<CustomPacketPayload> out = new ArrayList<>();
		for (byte[] part : parts.value()) {
			out.add(new ChromaPayloads.Snapshot(part));
		}

		return out;
	}

	private static List<CustomPacketPayload> clear(long network) {
		// This calls value() without checking isOk(), so it relies on a clear delta always
		// encoding.
		return List.of(new ChromaPayloads.Delta(ChromaSyncCodec.encodeDelta(ChromaDelta.clear(network)).value()));
	}

	private static void sendTo(ServerLevel level, Set<UUID> players, List<CustomPacketPayload> payloads) {
		if (players.isEmpty() || payloads.isEmpty()) {
			return;
		}

		for (UUID id : players) {
			// Players who went offline since the last scan resolve to null and are skipped.
			ServerPlayer player = level.getServer().getPlayerList().getPlayer(id);
			if (player != null) {
				payloads.forEach(p -> ChromaNet.sendToPlayer(player, p));
			}

		}
	}

	// ---- lighting ----------------------------------------------------

	/**
	 * Schedules light for the network's linked cubes: each takes its palette
	 * entry's brightness, or FULL_LIGHT for an invalid index. Cubes lit before but
	 * no longer linked revert to FULL_LIGHT. The lit set is then replaced by the
	 * current targets, or dropped when there are none.
	 */

	private static void relight(ServerLevel level, LevelSync sync, long id, HubNetwork network) {
		// The lit set comes first, so cells lit before but missing from the new targets can be
		// reverted to full light.
		Set<Long> previous = sync.lit.getOrDefault(id, Set.of());
		Map<Long, Integer> targets = new HashMap<>(); // absolute packed -> wanted light
		if (network != null && network.active()) {
			ChromaPalette palette = network.palette();
			for (int rel : network.linkedOffsets()) {
				int index = network.paletteIndexAt(rel);
				targets.put(network.absolute(rel),
						palette.isValidIndex(index) ? palette.get(index).brightness() : FULL_LIGHT);
			}

		}

		for (long pos : previous) {
			if (!targets.containsKey(pos))
				request(level, sync, pos, FULL_LIGHT); // revert cells that lost their link
		}

		// Every target is requested again even if it did not change. The apply step skips cubes
		// already at the wanted level.
		for (Map.Entry<Long, Integer> e : targets.entrySet()) {
			request(level, sync, e.getKey(), e.getValue());
		}

		if (targets.isEmpty()) {
			sync.lit.remove(id); // nothing linked any more: forget the lit set
		} else {
			// A copy of the key set is stored, so the lit set does not depend on the targets map.
			sync.lit.put(id, new HashSet<>(targets.keySet()));
		}

	}

	public static void chunkLoaded(ServerLevel level, int minBlockX, int minBlockZ) {
		// When disabled, loads are not queued at all. Queued entries hold the level until the next
		// tick drains them.
		if (ChromaConfig.ENABLED.get())
			LOADED.add(new LoadedChunk(level, minBlockX, minBlockZ));
	}

	private static void relightLoaded(ServerLevel level, ChromaNetworkStore store, LevelSync sync) {
		if (sync.loadedChunks.isEmpty())
			return;

		Set<Long> hubs = new HashSet<>();
		// Each tick pops up to 16 chunks. Every active hub overlapping any of them is relit once,
		// since the set removes duplicates.
		for (int n = 0; n < RELIGHT_CHUNKS_PER_TICK && !sync.loadedChunks.isEmpty(); n++) {
			long[] chunk = sync.loadedChunks.poll();
			for (HubNetwork network : store.all()) {
				// The chunk's minimum block coordinates were stored as longs, so casting back to
				// int is exact.
				if (network.active() && overlaps(network, (int) chunk[0], (int) chunk[1])) {
					hubs.add(network.id());
				}

			}

		}

		for (long id : hubs) {
			relight(level, sync, id, store.get(id));
		}
	}

	private static boolean overlaps(HubNetwork network, int minX, int minZ) {
		int x0 = network.anchorX() + HubNetwork.minOffset(network.sizeX());
		int x1 = network.anchorX() + HubNetwork.maxOffset(network.sizeX());
		int z0 = network.anchorZ() + HubNetwork.minOffset(network.sizeZ());
		int z1 = network.anchorZ() + HubNetwork.maxOffset(network.sizeZ());
		// This is an inclusive box overlap. A 16-block chunk spans minX to minX + 15, so a hub
		// edge at exactly minX + 15 still counts.
		return x1 >= minX && x0 <= minX + 15 && z1 >= minZ && z0 <= minZ + 15;
	}

	private static void request(ServerLevel level, LevelSync sync, long packed, int light) {
		// Only loaded chroma cubes get a request; the apply step re-checks before
		// the block is touched.
		BlockPos pos = BlockPos.of(packed);
		// A request for a cube in an unloaded chunk is dropped, not postponed. That cube is
		// reached again through relightLoaded when its chunk loads.
		if (level.isLoaded(pos) && level.getBlockState(pos).getBlock() instanceof ChromaCubeBlock) {
			sync.light.request(packed, light);
		}

	}
}
