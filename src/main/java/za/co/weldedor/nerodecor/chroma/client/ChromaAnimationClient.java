package za.co.weldedor.nerodecor.chroma.client;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.JukeboxBlock;
import net.minecraft.world.level.block.NoteBlock;

import za.co.weldedor.nerodecor.chroma.RelativePos;
import za.co.weldedor.nerodecor.chroma.Scene;
import za.co.weldedor.nerodecor.chroma.SceneAnimator;
import za.co.weldedor.nerodecor.chroma.SceneSyncCodec;
import za.co.weldedor.nerodecor.chroma.net.ChromaScenePayloads;
import za.co.weldedor.nerodecor.chroma.server.ChromaAnimationConfig;
import za.co.weldedor.nerodecor.client.ClientRenderRegistry;
import za.co.weldedor.nerodecor.client.render.bhc.QuadBuffer;
import za.co.weldedor.nerodecor.registry.ChromaContent;

/**
 * Client orchestrator for hub-driven animation. Consumes the server's per-relative-position
 * zones and scene selection for each hub network, plays the scene through a
 * {@link SceneAnimator}, and draws the animated colours as a baked layer mesh.
 * <p>
 * Per hub it precomputes the (relative position, zone) list and the layer quads, so the
 * per-frame cost is a tight loop over the baked arrays, not a world scan. Rebuilds are
 * throttled: at most one hub is rebuilt per tick, and otherwise only every
 * {@link #REBUILD_INTERVAL} ticks or when the hub is marked dirty.
 */
public final class ChromaAnimationClient {

    /** How often (ticks) the layer geometry and animated-cell list are rebuilt. */
    private static final int REBUILD_INTERVAL = 100;

    /** Half-extent of the small box each hub scans for note-blocks + jukeboxes to drive {@link ChromaMusicPulse}. */
    private static final int MUSIC_RADIUS = 8;
    /** How often (ticks) that bounded scan is repeated per hub. */
    private static final int MUSIC_SCAN_INTERVAL = 40;

    /** The quad is pushed outward along its normal by this when baked; positioned once, so no per-frame transform. */
    private static final float NUDGE = 0.002F;

    // ── Instrumentation (toggleable): fill `profile` to get a ChromaLayerProfile, null to stop ──
    private static ChromaLayerProfile profile;
    public static void startProfile() { profile = new ChromaLayerProfile(); }
    public static ChromaLayerProfile stopProfile() { final var p = profile; profile = null; return p; }

    /**
     * Per-hub client state. {@code coloursValid}/{@code dirty} throttle the recompute;
     * {@code quads} is the baked, positioned layer mesh for {@code build}. The per-frame
     * path ({@link #build}) only reads these parallel arrays — no world scan and no
     * block-model baking; all of that lives here in the throttled tick.
     */
    private static final class Hub {
        int ax;
        int ay;
        int az;
        Scene scene;
        long startTick;
        long seed;
        boolean animationsOff;
        SceneAnimator animator;
        int[] mapRel = new int[0];
        int[] mapZone = new int[0];
        int[] pendingRel;
        int[] pendingZone;
        int pendingCount;
        // animated-cell list (positions never change between rebuilds)
        int count;
        int[] rel = new int[0];
        int[] zone = new int[0];
        int[] colours = new int[0];      // RGB per animated block; <0 = don't paint
        boolean coloursValid;
        // baked layer mesh: 4 verts x 5 floats (xyzuv) per quad, positioned
        float[] quads = new float[0];
        int[] quadBlock = new int[0];    // index into colours[]
        boolean[] quadTranslucent = new boolean[0];
        int quadCount;
        boolean dirty = true;
        long lastRebuild = Long.MIN_VALUE / 4;
        // budget + instrumentation (smoothed nanos/call, decided per tick)
        ChromaLayerBudget.Mode mode = ChromaLayerBudget.Mode.FULL;
        long drawNanos;
        long updateNanos;
        long frameNanos;
        int frames;
        // music-driven pulse: note-block activations + jukebox playback, polled each throttled tick.
        final ChromaMusicPulse music = new ChromaMusicPulse();
        long[] notes = new long[0];
        boolean[] notePowered = new boolean[0];
        long[] jukeboxes = new long[0];
        long lastMusicScan = Long.MIN_VALUE / 4;

        long anchorKey() { return BlockPos.asLong(ax, ay, az); }
    }

    private static final Map<Long, Hub> HUBS = new HashMap<>();
    private static final Map<Long, Hub> BY_ANCHOR = new HashMap<>();
    private static Object boundLevel;

    private ChromaAnimationClient() {
    }

    /** Registers the hub renderer + packet handlers. */
    public static void register() {
        ClientRenderRegistry.blockEntityRenderer(
                () -> ChromaContent.HUB_BLOCK_ENTITY.get(),
                ChromaHubLayerRenderer::new);
        init();
    }

    /** Wires the SCENE/ZONES packet handlers. */
    public static void init() {
        ChromaScenePayloads.setClientHandlers(ChromaAnimationClient::onScene, ChromaAnimationClient::onZones);
    }

    public static void onScene(final byte[] data) {
        bind();
        final var decoded = SceneSyncCodec.decodeScene(data);
        if (!decoded.isOk()) {
            return;
        }
        final var scene = decoded.value();
        final var hub = HUBS.computeIfAbsent(scene.network(), n -> new Hub());
        // re-index the hub under its (possibly moved) anchor
        BY_ANCHOR.remove(hub.anchorKey(), hub);
        // The old anchor key is removed before the coordinates change; removing after would
        // compute the new key and leave a stale entry under the old anchor.
        hub.ax = scene.anchorX();
        hub.ay = scene.anchorY();
        hub.az = scene.anchorZ();
        BY_ANCHOR.put(hub.anchorKey(), hub);
        // A scene that only restarts (same scene, new start tick or seed) does not force a
        // geometry rebuild; only the colours are recomputed.
        final var sceneChanged = hub.scene == null ? scene.scene() != null : !hub.scene.equals(scene.scene());
        hub.scene = scene.scene();
        hub.startTick = scene.startTick();
        hub.seed = scene.seed();
        hub.animationsOff = scene.animationsOff();
        hub.animator = null;           // rebuilt against the new scene on the next tick
        hub.coloursValid = false;
        if (sceneChanged) {
            hub.dirty = true;
        }
    }

    public static void onZones(final byte[] data) {
        bind();
        final var decoded = SceneSyncCodec.decodeZonePart(data);
        if (!decoded.isOk()) {
            return;
        }
        final var part = decoded.value();
        final var hub = HUBS.computeIfAbsent(part.network(), n -> new Hub());
        // A part arriving without a preceding first part (pending buffers null after the last
        // assemble) starts a fresh buffer rather than appending to nothing.
        if (part.first() || hub.pendingRel == null) {
            hub.pendingRel = new int[Math.max(16, part.offsets().length)];
            hub.pendingZone = new int[hub.pendingRel.length];
            hub.pendingCount = 0;
        }
        // Offsets and zones are assumed to be the same length; only offsets size the buffer and
        // the count.
        final var need = hub.pendingCount + part.offsets().length;
        if (need > hub.pendingRel.length) {
            // Doubling keeps appends amortised; e.g. 16 slots holding 10 plus a 20-entry part
            // grows to max(30, 32) = 32.
            hub.pendingRel = Arrays.copyOf(hub.pendingRel, Math.max(need, hub.pendingRel.length * 2));
            hub.pendingZone = Arrays.copyOf(hub.pendingZone, hub.pendingRel.length);
        }
        System.arraycopy(part.offsets(), 0, hub.pendingRel, hub.pendingCount, part.offsets().length);
        System.arraycopy(part.zones(), 0, hub.pendingZone, hub.pendingCount, part.zones().length);
        hub.pendingCount = need;
        // The live map is swapped only when the final part lands, so the renderer never sees a
        // half-received zone list.
        if (part.last()) {
            hub.mapRel = Arrays.copyOf(hub.pendingRel, hub.pendingCount);
            hub.mapZone = Arrays.copyOf(hub.pendingZone, hub.pendingCount);
            hub.pendingRel = null;
            hub.pendingZone = null;
            hub.dirty = true;
            hub.coloursValid = false;
        }
    }

    /** Forgets a hub network's animation state. */
    public static void drop(final long network) {
        final var hub = HUBS.remove(network);
        if (hub != null) {
            BY_ANCHOR.remove(hub.anchorKey(), hub);
        }
    }

    /** Drops every registered scene animation. */
    public static void clear() {
        HUBS.clear();
        BY_ANCHOR.clear();
    }

    private static void bind() {
        final var level = Minecraft.getInstance().level;
        // Any level change, including to null on disconnect, wipes all hub state so positions from
        // another world are never drawn.
        if (level != boundLevel) {
            boundLevel = level;
            clear();
        }
    }

    private static boolean clientDisabled() {
        return ChromaAnimationConfig.DISABLE_ANIMATION.get()
                || !ChromaAnimationConfig.ANIMATIONS.get();
    }

    /** Throttled maintenance: (re)build the animated list + bake the layer, and recompute colours. Called per client tick. */
    public static void tick() {
        bind();
        final var mc = Minecraft.getInstance();
        final var level = mc.level;
        final var player = mc.player;
        if (level == null || player == null || HUBS.isEmpty() || clientDisabled()) {
            return;
        }
        // Plan this tick's budget: rank playing hubs by distance and cost, and pick a mode for each.
        final var playing = new ArrayList<Hub>();
        for (final var h : HUBS.values()) {
            if (h.scene != null && !h.animationsOff) {
                playing.add(h);
            }
        }
        if (playing.isEmpty()) {
            return;
        }
        // Distances are squared; they are only compared and ranked, never used as lengths.
        final var dist = new double[playing.size()];
        final var draw = new long[dist.length];
        final var update = new long[dist.length];
        for (int i = 0; i < dist.length; i++) {
            final var h = playing.get(i);
            final var dx = h.ax + 0.5 - player.getX();
            final var dy = h.ay + 0.5 - player.getY();
            final var dz = h.az + 0.5 - player.getZ();
            dist[i] = dx * dx + dy * dy + dz * dz;
            // Draw cost is averaged over the frames drawn since the last tick; with no frames the
            // previous smoothed value is kept.
            if (h.frames > 0) {
                h.drawNanos = ChromaLayerBudget.smooth(h.drawNanos, h.frameNanos / h.frames);   // fold last window's avg draw cost
            }
            h.frameNanos = 0;
            h.frames = 0;
            draw[i] = h.drawNanos;
            update[i] = h.updateNanos;
        }
        final var modes = ChromaLayerBudget.plan(dist, draw, update, ChromaLayerBudget.FRAME_BUDGET_NANOS);   // budget in nanoseconds
        final var now = level.getGameTime();
        final var reducedMotion = ChromaAnimationConfig.REDUCED_MOTION.get();
        final var music = ChromaAnimationConfig.MUSIC_REACTIVE.get();
        boolean rebuilt = false;
        boolean scanned = false;
        // Process nearest hubs first so the one-per-tick rebuild budget goes to what you can see.
        final var order = new Integer[dist.length];
        for (int i = 0; i < order.length; i++) {
            order[i] = i;
        }
        Arrays.sort(order, (a, b) -> Double.compare(dist[a], dist[b]));
        for (final var idx : order) {
            final var h = playing.get(idx);
            h.mode = modes[idx];
            if (profile != null) {
                profile.mode(h.mode);
                profile.size(h.count, h.quadCount);
            }
            if (h.mode == ChromaLayerBudget.Mode.SKIP) {
                continue;                                          // skipped hubs are neither updated nor drawn
            }
            // A reduced-motion toggle needs a new animator, and the animator decides which zones
            // animate, so the cell list must be rebuilt too.
            if (h.animator == null || h.animator.reducedMotion() != reducedMotion) {
                h.animator = new SceneAnimator(h.scene, reducedMotion);
                h.dirty = true;
            }
            // A hub left dirty because another hub took this tick's rebuild waits for a later
            // tick; nearest hubs win that slot.
            if (!rebuilt && (h.dirty || now - h.lastRebuild >= REBUILD_INTERVAL)) {
                rebuild(level, h, now);
                rebuilt = true;                                    // at most one full rebuild per tick
            }
            // Without this, fill would run over cell arrays that no longer match the current
            // animator or zone map.
            if (h.dirty) {
                continue;                                          // awaiting geometry
            }
            // Music pulse: periodically pick up nearby note-blocks + jukeboxes (bounded), then poll every recompute.
            double pulseGain = 1.0;
            if (music) {
                if (!scanned && now - h.lastMusicScan >= MUSIC_SCAN_INTERVAL) {
                    scanMusic(level, h, now);
                    scanned = true;                                // at most one discovery scan per tick
                }
                pulseGain = pollMusic(level, h, now, reducedMotion);
            }
            // Recompute when the colours are stale or the budget mode allows an update this tick.
            if (!h.coloursValid || ChromaLayerBudget.updatesOn(h.mode, now, h.seed)) {
                final long t0 = System.nanoTime();
                h.animator.fill(now - h.startTick, h.seed, h.rel, h.zone, h.count, pulseGain, h.colours);
                final var spent = System.nanoTime() - t0;
                h.updateNanos = ChromaLayerBudget.smooth(h.updateNanos, spent);
                if (profile != null) {
                    profile.update(spent);
                }
                h.coloursValid = true;
            }
        }
    }

    /**
     * Rebuilds the animated cell list (capped at 4096 cells) + baked layer mesh from the
     * loaded, non-air blocks at the mapped positions.
     */
    private static void rebuild(final ClientLevel level, final Hub h, final long now) {
        h.lastRebuild = now;
        h.dirty = false;
        h.coloursValid = false;
        final var anim = h.animator;
        int n = 0;
        // Cells beyond 4096 animating entries are dropped, bounding both per-tick fill and the
        // quad arrays.
        final var r = new int[Math.min(h.mapRel.length, ChromaLayerBudget.MAX_BLOCKS_PER_HUB)];
        final var z = new int[r.length];
        for (int i = 0; i < h.mapRel.length && n < r.length; i++) {
            if (anim.animates(h.mapZone[i])) {
                r[n] = h.mapRel[i];
                z[n] = h.mapZone[i];
                n++;
            }
        }
        h.rel = r;
        h.zone = z;
        h.count = n;
        h.colours = new int[n];
        // 20 floats per quad: 4 verts x (x, y, z, u, v)
        float[] q = new float[Math.max(1, n) * 2 * ChromaModelQuads.FLOATS_PER_QUAD];
        h.quadBlock = new int[Math.max(16, n * 2)];
        h.quadTranslucent = new boolean[h.quadBlock.length];
        // Single-element arrays let the lambda update the running count and the reallocated
        // buffer.
        final int[] out = {0};
        final float[][] qHolder = {q};
        final var pos = new BlockPos.MutableBlockPos();
        for (int i = 0; i < n; i++) {
            final int rx = RelativePos.x(r[i]);
            final int ry = RelativePos.y(r[i]);
            final int rz = RelativePos.z(r[i]);
            pos.set(h.ax + rx, h.ay + ry, h.az + rz);
            if (!level.isLoaded(pos)) {
                continue;
            }
            final var state = level.getBlockState(pos);
            if (state.isAir()) {
                continue;
            }
            // Quads map to the cell index, not the block position, so colours[i] lines up with
            // rel[i] from fill.
            final int blockIdx = i;
            ChromaModelQuads.collect(level, pos.immutable(), state, (xyzuv, trans) -> {
                final int v = out[0];
                // Each quad takes 20 floats; e.g. writing quad 5 needs 120 floats.
                if ((v + 1) * ChromaModelQuads.FLOATS_PER_QUAD > qHolder[0].length) {
                    qHolder[0] = Arrays.copyOf(qHolder[0], qHolder[0].length * 2);
                }
                writeQuad(qHolder[0], v * ChromaModelQuads.FLOATS_PER_QUAD, xyzuv, rx, ry, rz);
                h.quadBlock = grow(h.quadBlock, v);
                h.quadTranslucent = grow(h.quadTranslucent, v);
                h.quadBlock[v] = blockIdx;
                h.quadTranslucent[v] = trans;
                out[0] = v + 1;
            });
        }
        h.quads = qHolder[0];
        h.quadCount = out[0];
    }

    private static int[] grow(final int[] a, final int need) {
        // Ensures index need is writable; need grows by one per call, so a single doubling always
        // suffices.
        return need < a.length ? a : Arrays.copyOf(a, Math.max(16, a.length * 2));
    }

    private static boolean[] grow(final boolean[] a, final int need) {
        return need < a.length ? a : Arrays.copyOf(a, Math.max(16, a.length * 2));
    }

    /** Packs one model quad to the BHC layout and pushes it out by {@link #NUDGE} along its face normal. */
    private static void writeQuad(final float[] q, final int at, final float[] xyzuv,
                                  final int rx, final int ry, final int rz) {
        // The face normal is the cross product of the edges from vertex 0 to vertices 1 and 2;
        // each vertex is 5 floats, so offsets 5 and 10 are their x.
        float nx, ny, nz;
        final float ax = xyzuv[5] - xyzuv[0], ay = xyzuv[6] - xyzuv[1], az = xyzuv[7] - xyzuv[2];
        final float bx = xyzuv[10] - xyzuv[0], by = xyzuv[11] - xyzuv[1], bz = xyzuv[12] - xyzuv[2];
        nx = ay * bz - az * by;
        ny = az * bx - ax * bz;
        nz = ax * by - ay * bx;
        final float len = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
        // Degenerate quads with near-zero area get no nudge instead of dividing by ~0.
        if (len > 1e-6F) {
            nx = nx / len * NUDGE;
            ny = ny / len * NUDGE;
            nz = nz / len * NUDGE;
        } else {
            nx = ny = nz = 0F;
        }
        for (int v = 0; v < 4; v++) {
            final int s = v * 5;
            final int o = at + s;
            // Model coordinates are block-local; adding the relative offset places the quad
            // relative to the hub anchor.
            q[o] = xyzuv[s] + rx + nx;
            q[o + 1] = xyzuv[s + 1] + ry + ny;
            q[o + 2] = xyzuv[s + 2] + rz + nz;
            q[o + 3] = xyzuv[s + 3];
            q[o + 4] = xyzuv[s + 4];
        }
    }

    /**
     * Discovers this hub's note-blocks + nearby jukeboxes (a bounded {@link #MUSIC_RADIUS} box around the
     * anchor). Throttled to {@link #MUSIC_SCAN_INTERVAL}. Primes each known note-block's previous POWERED
     * state so an edge isn't invented for a block already powered at discovery.
     */
    private static void scanMusic(final ClientLevel level, final Hub h, final long now) {
        // The box spans 17x17x17 = 4913 positions, which is why only one hub scans per tick.
        h.lastMusicScan = now;
        final var np = new ArrayList<Long>();
        final var jk = new ArrayList<Long>();
        final var cur = new BlockPos.MutableBlockPos();
        for (int dx = -MUSIC_RADIUS; dx <= MUSIC_RADIUS; dx++) {
            for (int dy = -MUSIC_RADIUS; dy <= MUSIC_RADIUS; dy++) {
                for (int dz = -MUSIC_RADIUS; dz <= MUSIC_RADIUS; dz++) {
                    cur.set(h.ax + dx, h.ay + dy, h.az + dz);
                    if (!level.isLoaded(cur)) {
                        continue;
                    }
                    final var state = level.getBlockState(cur);
                    if (state.getBlock() instanceof NoteBlock) {
                        np.add(cur.asLong());
                    } else if (state.getBlock() instanceof JukeboxBlock) {
                        jk.add(cur.asLong());
                    }
                }
            }
        }
        h.notes = np.stream().mapToLong(Long::longValue).toArray();
        h.notePowered = new boolean[h.notes.length];
        for (int i = 0; i < h.notes.length; i++) {
            final var s = level.getBlockState(BlockPos.of(h.notes[i]));
            // Priming with the current POWERED state means a block already powered at discovery
            // does not fire a beat on the next poll.
            h.notePowered[i] = s.getBlock() instanceof NoteBlock && s.getValue(NoteBlock.POWERED);
        }
        h.jukeboxes = jk.stream().mapToLong(Long::longValue).toArray();
    }

    /**
     * Polls the known note-blocks for a POWERED rising edge (each → one {@link ChromaMusicPulse#onNote})
     * and checks the nearby jukeboxes for HAS_RECORD, then returns this hub's music gain for the recompute.
     */
    private static double pollMusic(final ClientLevel level, final Hub h,
                                    final long now, final boolean reducedMotion) {
        for (int i = 0; i < h.notes.length; i++) {
            final var s = level.getBlockState(BlockPos.of(h.notes[i]));
            // The block is rechecked because it may have been replaced since the scan; a
            // non-note-block reads as unpowered.
            final boolean on = s.getBlock() instanceof NoteBlock && s.getValue(NoteBlock.POWERED);
            if (on && !h.notePowered[i]) {
                h.music.onNote(now);                              // rising edge → the beat
            }
            h.notePowered[i] = on;
        }
        boolean jukeboxPlaying = false;
        for (final long key : h.jukeboxes) {
            final var s = level.getBlockState(BlockPos.of(key));
            if (s.getBlock() instanceof JukeboxBlock && s.getValue(JukeboxBlock.HAS_RECORD)) {
                jukeboxPlaying = true;
                break;
            }
        }
        return h.music.gain(now, jukeboxPlaying, reducedMotion);
    }

    /**
     * Per-frame build: push the already-positioned, already-coloured layer quads into the
     * BHC buffer at full brightness. No world query and no model bake. Faces whose block has
     * a negative colour are skipped, and nothing is drawn while the hub is skipped, dirty or
     * has no valid colours.
     */
    public static void build(final BlockPos hubPos, final QuadBuffer out) {
        if (clientDisabled()) {
            return;
        }
        final var h = BY_ANCHOR.get(hubPos.asLong());
        // SKIP and dirty hubs draw nothing, so draw cost is only gathered for hubs actually
        // rendered.
        if (h == null || h.scene == null || h.animationsOff || h.mode == ChromaLayerBudget.Mode.SKIP || h.dirty || !h.coloursValid) {
            return;
        }
        final long t0 = System.nanoTime();                 // instrumentation: full draw cost
        for (int q = 0; q < h.quadCount; q++) {
            final int col = h.colours[h.quadBlock[q]];
            if (col < 0) {
                continue;
            }
            final var mode = h.quadTranslucent[q] ? QuadBuffer.Mode.TRANSLUCENT : QuadBuffer.Mode.CUTOUT;
            // Colour is forced fully opaque and drawn at packed full-bright light so the layer
            // ignores world lighting.
            out.rawQuad(mode, h.quads, q * ChromaModelQuads.FLOATS_PER_QUAD, 0xFF000000 | col, QuadBuffer.FULL_BRIGHT);
        }
        final var spent = System.nanoTime() - t0;
        h.frameNanos += spent;
        h.frames++;
        if (profile != null) {
            profile.frame(spent);
        }
    }

    /**
     * Whether {@code hubPos} has a live, animating scene bound client-side — a hub with a
     * scene and at least one baked layer quad.
     */
    public static boolean playingAt(final BlockPos hubPos) {
        final var h = BY_ANCHOR.get(hubPos.asLong());
        return h != null && h.scene != null && h.quadCount > 0;
    }

}
