/*
 * Checks ChromaSyncState, the per-network record of what the server last sent. The first flush is
 * a full snapshot. Later flushes send only changed palette entries and blocks, spaced by a 500 ms
 * cap once the state is marked dirty. A moved anchor or a shorter palette forces a new snapshot.
 * The shadow it keeps must be its own copy of the caller's data.
 */
package za.co.weldedor.nerodecor.chroma;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import za.co.weldedor.nerodecor.chroma.ChromaSyncState.Flush;
import za.co.weldedor.nerodecor.chroma.ChromaSyncState.Kind;

/** ChromaSyncState: what the server sends per network each flush, and when it may send. */
class SyncStateTest {

    /**
     * One millisecond in the nanosecond times passed to due and flush.
     */
    private static final long MS = 1_000_000L;
    private static final int RED = ChromaColor.of(255, 0, 0).packed();
    private static final int BLUE = ChromaColor.of(0, 0, 255).packed();
    private static final int A = RelativePos.pack(1, 0, 0);
    private static final int B = RelativePos.pack(0, 2, -1);

    /**
     * Maps offsets to indices, so deltas compare without depending on entry order.
     */
    private static Map<Integer, Integer> pairs(ChromaDelta d) {
        Map<Integer, Integer> out = new HashMap<>();
        for (int i = 0; i < d.offsets().length; i++) out.put(d.offsets()[i], d.indices()[i]);
        return out;
    }

    @Test
    void firstFlushIsSnapshotThenDeltasUnderTheRateCap() {
        ChromaSyncState s = new ChromaSyncState(7L);
        long t0 = 5_000 * MS;
        assertTrue(s.due(t0), "the first flush is due at once");
        // The arguments are time, anchor x, y and z, a map from block offset to palette index,
        // then the palette colours.
        Flush f = s.flush(t0, 10, 64, -3, Map.of(A, 0), new int[] {RED});
        assertEquals(Kind.SNAPSHOT, f.kind());
        assertNull(f.delta());
        assertArrayEquals(new int[][] {{A}, {0}}, s.shadowBlocks());

        // Past the cap but never marked dirty, so nothing is due yet.
        assertFalse(s.due(t0 + 600 * MS), "nothing changed, nothing due");
        s.markDirty();
        assertFalse(s.due(t0 + 499 * MS), "500 ms rate cap");
        assertTrue(s.due(t0 + 500 * MS));

        // A moves to the new entry 1 (BLUE) and B appears, so the delta holds palette entry 1 and
        // both blocks.
        f = s.flush(t0 + 500 * MS, 10, 64, -3, Map.of(A, 1, B, 0), new int[] {RED, BLUE});
        assertEquals(Kind.DELTA, f.kind());
        assertEquals(7L, f.delta().network());
        assertFalse(f.delta().clear());
        assertArrayEquals(new int[] {1}, f.delta().paletteIndices());
        assertArrayEquals(new int[] {BLUE}, f.delta().paletteColors());
        assertEquals(Map.of(A, 1, B, 0), pairs(f.delta()));

        // The blocks and palette match the shadow, so nothing is sent.
        assertEquals(Kind.NONE, s.flush(t0 + 1000 * MS, 10, 64, -3, Map.of(A, 1, B, 0),
            new int[] {RED, BLUE}).kind());

        // A recoloured entry and a removed block (sent as index -1).
        f = s.flush(t0 + 1500 * MS, 10, 64, -3, Map.of(B, 0), new int[] {BLUE, BLUE});
        // Entry 0 turns from RED to BLUE and is sent; entry 1 is unchanged. B keeps its index, so
        // only A's removal shows up.
        assertArrayEquals(new int[] {0}, f.delta().paletteIndices());
        assertEquals(Map.of(A, -1), pairs(f.delta()));
    }

    @Test
    void movedAnchorOrShrunkPaletteSendsASnapshot() {
        ChromaSyncState s = new ChromaSyncState(3L);
        s.flush(0, 0, 0, 0, Map.of(A, 0), new int[] {RED, BLUE});
        // Anchor y moves from 0 to 1.
        assertEquals(Kind.SNAPSHOT, s.flush(MS * 600, 0, 1, 0, Map.of(A, 1), new int[] {RED, BLUE}).kind());
        assertEquals(1, s.anchorY());
        assertArrayEquals(new int[][] {{A}, {1}}, s.shadowBlocks());
        // The palette drops from two entries to one.
        assertEquals(Kind.SNAPSHOT, s.flush(MS * 1200, 0, 1, 0, Map.of(A, 0), new int[] {RED}).kind());
        assertArrayEquals(new int[] {RED}, s.shadowPalette());
    }

    @Test
    void shadowIsACopyOfWhatWasSent() {
        ChromaSyncState s = new ChromaSyncState(3L);
        int[] colours = {RED};
        Map<Integer, Integer> blocks = new HashMap<>(Map.of(A, 0));
        s.flush(0, 0, 0, 0, blocks, colours);
        // These edits to the caller's array and map after the first flush must not reach the
        // shadow, or the next flush would see no change.
        colours[0] = BLUE;
        blocks.put(B, 0);
        Flush f = s.flush(MS * 600, 0, 0, 0, blocks, colours);
        assertEquals(Kind.DELTA, f.kind(), "caller's later edits show up as changes");
        assertArrayEquals(new int[] {BLUE}, f.delta().paletteColors());
        assertEquals(Map.of(B, 0), pairs(f.delta()));

        // The constructor refuses arrays of unequal length: one entry against empty ones.
        assertThrows(IllegalArgumentException.class,
            () -> new ChromaDelta(1L, false, new int[] {0}, new int[0], new int[0], new int[0]));
    }
}
