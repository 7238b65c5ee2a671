/*
 * Checks the sync codec's three message kinds (snapshots, deltas and op batches) by encoding them
 * with ChromaSyncCodec, decoding the bytes again and comparing every field. Each call returns a
 * result wrapper that is read with value() on success or error() for the ChromaError code. A
 * snapshot too big for one message is split into parts that each stay within MAX_BYTES and
 * together rebuild the whole offset-to-index map. Decoding must refuse every truncated prefix, an
 * endless varint, another kind's magic and extra trailing bytes, each with its own error code.
 */
package za.co.weldedor.nerodecor.chroma;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.junit.jupiter.api.Test;

class ChromaSyncCodecTest {

    /**
     * RED keeps the default brightness, while BLUE carries brightness 7, so the palette comparison
     * also covers the brightness bits of the packed form.
     */
    private static final int RED = ChromaColor.of(255, 0, 0).packed();
    private static final int BLUE = ChromaColor.of(0, 0, 255, 7).packed();

    @Test
    void busySnapshotSplitsIntoPartsThatRebuildTheCanvas() {
        // 64 x 64 x 2 cells whose neighbours all differ: every cell is its own run, far over 8 KiB.
        int n = 64 * 64 * 2;
        // The offsets and indices arrays are parallel, and want records the expected index for
        // each packed offset.
        int[] offsets = new int[n];
        int[] indices = new int[n];
        Map<Integer, Integer> want = new HashMap<>();
        for (int i = 0; i < n; i++) {
            // Index i splits as x = i % 64, z = i / 64 % 64, y = i / 4096, so i = 4161 gives (1,
            // 1, 1); every i gives a different cell.
            int x = i % 64, z = i / 64 % 64, y = i / 4096;
            // Shifting x by -32 and z by -10 puts negative relative coordinates into the packed
            // offsets.
            offsets[i] = RelativePos.pack(x - 32, y, z - 10);
            // (x + y + z) % 2 is a checkerboard, so any two neighbours along any axis hold
            // different indices.
            indices[i] = (x + y + z) % 2;
            want.put(offsets[i], indices[i]);
        }
        // Arguments are network 9, anchor (1, 2, 3), a two-entry palette and the parallel cell
        // arrays.
        List<byte[]> parts = ChromaSyncCodec.encodeSnapshotParts(9L, 1, 2, 3, new int[] {RED, BLUE}, offsets, indices).value();
        assertTrue(parts.size() > 1);
        Map<Integer, Integer> got = new HashMap<>();
        for (int p = 0; p < parts.size(); p++) {
            assertTrue(parts.get(p).length <= ChromaSyncCodec.MAX_BYTES);
            // Every part carries the network, anchor and palette again, so each part decodes on
            // its own.
            ChromaSnapshot s = ChromaSyncCodec.decodeSnapshot(parts.get(p)).value();
            assertEquals(p == 0, s.replace(), "only the first part replaces");
            assertEquals(List.of(9L, 1, 2, 3), List.of(s.network(), s.anchorX(), s.anchorY(), s.anchorZ()));
            assertArrayEquals(new int[] {RED, BLUE}, s.palette());
            // put returns the earlier value if an offset was already seen, so a cell written by
            // two parts fails here.
            for (int i = 0; i < s.size(); i++) assertNull(got.put(s.offsets()[i], s.indices()[i]));
        }
        // Together with the duplicate check, this shows the parts divide the cells exactly, losing
        // none.
        assertEquals(want, got);
    }

    @Test
    void smallSnapshotDeltaAndOpsRoundTrip() {
        // Both offsets mix negative and positive components, and the snapshot uses network -7 and
        // anchor x -100 to cover signed fields.
        int a = RelativePos.pack(-3, 0, 5);
        int b = RelativePos.pack(4, -2, 0);
        ChromaSnapshot snap = ChromaSyncCodec.decodeSnapshot(ChromaSyncCodec.encodeSnapshot(
            new ChromaSnapshot(-7L, true, -100, 64, 100, new int[] {RED, BLUE}, new int[] {a, b}, new int[] {1, 0})).value()).value();
        assertTrue(snap.replace());
        // The cells are compared as a map, so this test does not depend on the order the codec
        // writes them in.
        assertEquals(Map.of(a, 1, b, 0), Map.of(snap.offsets()[0], snap.indices()[0], snap.offsets()[1], snap.indices()[1]));
        assertEquals(-100, snap.anchorX());

        ChromaDelta delta = ChromaSyncCodec.decodeDelta(ChromaSyncCodec.encodeDelta(
            new ChromaDelta(Long.MIN_VALUE, false, new int[] {255}, new int[] {BLUE}, new int[] {a, b}, new int[] {-1, 200})).value()).value();
        assertEquals(Long.MIN_VALUE, delta.network());
        assertArrayEquals(new int[] {255}, delta.paletteIndices());
        assertArrayEquals(new int[] {BLUE}, delta.paletteColors());
        assertArrayEquals(new int[] {a, b}, delta.offsets());
        assertArrayEquals(new int[] {-1, 200}, delta.indices(), "a removed block stays -1");
        // A clear delta carries no cells, and its clear flag has to survive the round trip.
        assertTrue(ChromaSyncCodec.decodeDelta(ChromaSyncCodec.encodeDelta(ChromaDelta.clear(5L)).value()).value().clear());

        // One op of each kind; comparing the lists checks both the ops and their order.
        List<ChromaOp> ops = List.of(ChromaOp.setPaletteEntry(2, ChromaColor.WHITE), ChromaOp.setIndex(a, 2), ChromaOp.assignZone(b, 31));
        ChromaSyncCodec.OpsMessage msg = ChromaSyncCodec.decodeOps(ChromaSyncCodec.encodeOps(42L, ChromaOpBatch.of(ops).value())).value();
        assertEquals(42L, msg.network());
        assertEquals(ops, msg.batch().ops());
    }

    @Test
    void truncatedOrMisdirectedInputIsRefused() {
        int a = RelativePos.pack(1, 1, 1);
        // Each message holds a single cell, so it is short enough to try every prefix.
        byte[] snap = ChromaSyncCodec.encodeSnapshot(new ChromaSnapshot(1L, true, 0, 0, 0, new int[] {RED}, new int[] {a}, new int[] {0})).value();
        byte[] delta = ChromaSyncCodec.encodeDelta(new ChromaDelta(1L, false, new int[] {0}, new int[] {RED}, new int[] {a}, new int[] {0})).value();
        byte[] ops = ChromaSyncCodec.encodeOps(1L, ChromaOpBatch.of(List.of(ChromaOp.setIndex(a, 0))).value());
        assertEveryPrefixTruncated(snap, d -> ChromaSyncCodec.decodeSnapshot(d).error());
        assertEveryPrefixTruncated(delta, d -> ChromaSyncCodec.decodeDelta(d).error());
        assertEveryPrefixTruncated(ops, d -> ChromaSyncCodec.decodeOps(d).error());

        // A varint that never ends is malformed, not a huge count.
        byte[] endless = Arrays.copyOf(ops, 11 + 6);
        // Bytes 11 to 16 all have the continuation bit 0x80 set, so the varint read there never
        // finds its last byte.
        Arrays.fill(endless, 11, endless.length, (byte) 0xFF);
        assertEquals(ChromaError.TRUNCATED, ChromaSyncCodec.decodeOps(endless).error());
        // Snapshot bytes given to the delta decoder fail on the magic, before any field is read.
        assertEquals(ChromaError.BAD_MAGIC, ChromaSyncCodec.decodeDelta(snap).error());
        byte[] longer = Arrays.copyOf(delta, delta.length + 1);
        // One extra zero byte after a complete delta is refused, so a decoder must use up exactly
        // the whole input.
        assertEquals(ChromaError.TRAILING_DATA, ChromaSyncCodec.decodeDelta(longer).error());
    }

    /**
     * The full message must decode with no error, and each shorter prefix, the empty one included,
     * must report TRUNCATED rather than a different error or a false success.
     */
    private static void assertEveryPrefixTruncated(byte[] full, Function<byte[], ChromaError> decode) {
        assertNull(decode.apply(full));
        for (int len = 0; len < full.length; len++) {
            assertEquals(ChromaError.TRUNCATED, decode.apply(Arrays.copyOf(full, len)), "prefix " + len);
        }
    }
}
