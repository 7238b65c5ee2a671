/*
 * Keeps a client copy of each hub network's palette and member blocks, fed by SNAPSHOT and DELTA
 * packets, and writes each member's resolved colour into the shared colour map through paint and
 * drop. Every entry point calls bind first, so a change of client level wipes hub, animation,
 * colour and remesh state before any packet or tick touches it. Member positions are stored
 * relative to the hub anchor, so an anchor change forces a full erase and rebuild of that hub.
 */
package za.co.weldedor.nerodecor.chroma.client;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;

import za.co.weldedor.nerodecor.chroma.ChromaPalette;
import za.co.weldedor.nerodecor.chroma.ChromaRemeshBudget;
import za.co.weldedor.nerodecor.chroma.ChromaSyncCodec;
import za.co.weldedor.nerodecor.chroma.RelativePos;

/**
 * Client Chroma state: consumes SNAPSHOT/DELTA packets, drives {@link ChromaColorMap},
 * and paints/erases member positions.
 * <p>
 * Paints only update the map; the dirty section marks queue into {@link ChromaRemeshBudget}
 * and are drained from it each client tick, so a mass paint is spread over several ticks.
 */
public final class ChromaClientSync {

    /** Per-network palette and member blocks; cleared with the level. */
    private static final class Hub {
        final int anchorX;
        final int anchorY;
        final int anchorZ;
        /**
         * Holds 24-bit RGB per palette slot, with -1 marking an empty slot; paint treats -1 as
         * erase.
         */
        final int[] palette = new int[ChromaPalette.MAX_ENTRIES];
        /**
         * Keyed by packed relative offset (decoded with RelativePos against the anchor), valued by
         * palette index.
         */
        final Map<Integer, Integer> blocks = new HashMap<>();

        Hub(final int ax, final int ay, final int az) {
            this.anchorX = ax;
            this.anchorY = ay;
            this.anchorZ = az;
            Arrays.fill(this.palette, -1);
        }
    }

    private static final ChromaColorMap COLORS = new ChromaColorMap();
    private static final ChromaRemeshBudget REMESH = new ChromaRemeshBudget();
    private static final Map<Long, Hub> HUBS = new HashMap<>();
    /**
     * Compared by identity with the current level in bind; a different object, including null,
     * triggers a full reset.
     */
    private static Object boundLevel;

    private ChromaClientSync() {
    }

    /**
     * Anchor as {@code {x, y, z}} for a known hub network, else null.
     */
    public static int[] anchorOf(final long network) {
        final var hub = HUBS.get(network);
        // A fresh array each call, so callers cannot alter the stored anchor.
        return hub == null ? null : new int[]{hub.anchorX, hub.anchorY, hub.anchorZ};
    }

    /**
     * The client colour map.
     *
     * @return the singleton map
     */
    public static ChromaColorMap colors() {
        return COLORS;
    }

    /**
     * Applies a SNAPSHOT: replaces the palette and repaints every member block of the hub network.
     *
     * @param data the payload bytes
     */
    public static void onSnapshot(final byte[] data) {
        bind();
        final var decoded = ChromaSyncCodec.decodeSnapshot(data);
        if (!decoded.isOk()) {
            return;
        }
        final var snapshot = decoded.value();
        var hub = HUBS.get(snapshot.network());
        // The old hub is erased and replaced when the server asks for replacement, the network is
        // unknown, or the anchor moved, since every stored offset is relative to the old anchor.
        // Otherwise the snapshot merges into the existing blocks, and offsets it omits keep their
        // previous index.
        if (snapshot.replace() || hub == null || hub.anchorX != snapshot.anchorX()
                || hub.anchorY != snapshot.anchorY() || hub.anchorZ != snapshot.anchorZ()) {
            if (hub != null) {
                drop(hub);
            }
            hub = new Hub(snapshot.anchorX(), snapshot.anchorY(), snapshot.anchorZ());
            HUBS.put(snapshot.network(), hub);
        }
        // Reset first so slots absent from this snapshot read as empty; the mask drops the top
        // byte, e.g. 0xFF112233 becomes 0x112233.
        Arrays.fill(hub.palette, -1);
        for (int i = 0; i < snapshot.palette().length; i++) {
            hub.palette[i] = snapshot.palette()[i] & 0xFFFFFF;
        }
        for (int i = 0; i < snapshot.size(); i++) {
            hub.blocks.put(snapshot.offsets()[i], snapshot.indices()[i]);
        }
        // Repaints every stored member, including ones kept from before the merge, so they pick up
        // the new palette.
        for (final int rel : hub.blocks.keySet()) {
            paint(hub, rel);
        }
    }

    /**
     * Applies a DELTA: targeted repairs only.
     *
     * @param data the payload bytes
     */
    public static void onDelta(final byte[] data) {
        bind();
        final var decoded = ChromaSyncCodec.decodeDelta(data);
        if (!decoded.isOk()) {
            return;
        }
        final var delta = decoded.value();
        final var hub = HUBS.get(delta.network());
        if (hub == null) {
            return;
        }
        // A clear erases the painted colours, then forgets both this hub and its animation state
        // for the network.
        if (delta.clear()) {
            drop(hub);
            HUBS.remove(delta.network());
            ChromaAnimationClient.drop(delta.network());
            return;
        }
        // Collects the palette slots whose colour changed so members using them can be repainted
        // below.
        final Set<Integer> changedIndices = new HashSet<>();
        for (int i = 0; i < delta.paletteIndices().length; i++) {
            hub.palette[delta.paletteIndices()[i]] = delta.paletteColors()[i] & 0xFFFFFF;
            changedIndices.add(delta.paletteIndices()[i]);
        }
        for (int i = 0; i < delta.offsets().length; i++) {
            final int rel = delta.offsets()[i];
            // Index -1 removes the member; the following paint then finds no index and writes -1,
            // erasing its colour.
            if (delta.indices()[i] == -1) {
                hub.blocks.remove(rel);
            } else {
                hub.blocks.put(rel, delta.indices()[i]);
            }
            paint(hub, rel);
        }
        // Members on a changed palette slot are repainted here even if the delta did not list
        // their offset.
        if (!changedIndices.isEmpty()) {
            for (final var entry : hub.blocks.entrySet()) {
                if (changedIndices.contains(entry.getValue())) {
                    paint(hub, entry.getKey());
                }
            }
        }
    }

    /**
     * Per client tick: ticks the animation client, then marks the sections released by the
     * remesh budget dirty.
     */
    public static void tick() {
        bind();
        ChromaAnimationClient.tick();
        // Skips the level lookup when nothing is queued.
        if (REMESH.pendingCount() == 0) {
            return;
        }
        final var level = Minecraft.getInstance().level;
        if (level == null) {
            return;
        }
        // The budget decides from the current time which section keys to release this tick; each
        // one is marked dirty as a one-section range.
        for (final long key : REMESH.poll(System.nanoTime())) {
            final int sx = ChromaColorMap.sectionX(key);
            final int sy = ChromaColorMap.sectionY(key);
            final int sz = ChromaColorMap.sectionZ(key);
            level.setSectionRangeDirty(sx, sy, sz, sx, sy, sz);
        }
    }

    private static void paint(final Hub hub, final int rel) {
        final int x = hub.anchorX + RelativePos.x(rel);
        final int y = hub.anchorY + RelativePos.y(rel);
        final int z = hub.anchorZ + RelativePos.z(rel);
        final var index = hub.blocks.get(rel);
        // A missing, negative or out-of-range index resolves to -1, which erases the position; for
        // example index 3 with palette[3] = 0x112233 paints that colour.
        final int rgb = index == null || index < 0 || index >= hub.palette.length ? -1 : hub.palette[index];
        // The section is queued only when set reports true.
        if (COLORS.set(x, y, z, rgb)) {
            REMESH.mark(ChromaColorMap.sectionKey(x, y, z));
        }
    }

    /**
     * Leaves the hub in HUBS with no members; callers then remove or replace it.
     */
    private static void drop(final Hub hub) {
        for (final int rel : hub.blocks.keySet()) {
            final int x = hub.anchorX + RelativePos.x(rel);
            final int y = hub.anchorY + RelativePos.y(rel);
            final int z = hub.anchorZ + RelativePos.z(rel);
            if (COLORS.set(x, y, z, -1)) {
                REMESH.mark(ChromaColorMap.sectionKey(x, y, z));
            }
        }
        hub.blocks.clear();
    }

    private static void bind() {
        final var level = Minecraft.getInstance().level;
        if (level != boundLevel) {
            boundLevel = level;
            // Hubs are cleared without drop because COLORS and REMESH are cleared wholesale right
            // after.
            HUBS.clear();
            ChromaAnimationClient.clear();
            COLORS.clear();
            REMESH.clear();
        }
    }

}
