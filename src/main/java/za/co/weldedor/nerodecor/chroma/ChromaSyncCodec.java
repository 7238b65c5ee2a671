/*
 * Converts Chroma canvas snapshots, palette/block deltas and op batches to and from compact byte
 * packets, with every decoder rejecting bad input through a ChromaResult error instead of an
 * exception. Each packet starts with a two-byte magic and a version byte written by header and
 * checked by checkHeader, then a 64-bit network id. Snapshots turn their sparse block list into a
 * dense grid over the bounding box and run-length encode it. When that grid will not fit in
 * MAX_BYTES, encodeSnapshotParts splits the blocks recursively into several packets.
 */
package za.co.weldedor.nerodecor.chroma;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Pure encode/decode for every Chroma wire format.
 *
 * <p>All packets share a 3-byte header: a record magic (big-endian) and a
 * version byte. Snapshot / delta / ops have distinct magics so a peer can
 * never apply the wrong packet kind to the wrong payload.
 *
 * <p>The snapshot's block payload is <b>run-length encoded</b> over the canvas
 * bounding box. A large grid compresses to a handful of runs; a
 * pathologically busy one that cannot fit is <b>split</b>
 * ({@link #encodeSnapshotParts}) into several snapshots rather than dropped.
 *
 * <p>Corrupt or truncated input to the decoders returns a {@link ChromaError}
 * rather than throwing.
 */
public final class ChromaSyncCodec {

    /** Maximum encoded packet size. */
    public static final int MAX_BYTES = 8192;

    /** Maximum snapshot bounding-box axis. */
    public static final int MAX_AXIS = 64;

    /**
     * Written as the third header byte; checkHeader rejects any other value with
     * UNSUPPORTED_VERSION.
     */
    public static final int VERSION = 1;

    private static final int MAGIC_SNAPSHOT = 0x4353; // "CS"
    private static final int MAGIC_DELTA = 0x4344;    // "CD"
    private static final int MAGIC_OPS = 0x434F;      // "CO"

    /** Byte offset of the snapshot's replace flag: 3-byte header plus the 8-byte network. */
    private static final int SNAPSHOT_FLAGS_AT = 11;

    /**
     * Only decodeDelta enforces this block-count limit; encodeDelta is bounded by MAX_BYTES alone.
     */
    private static final int MAX_DELTA_ENTRIES = 8192;

    private ChromaSyncCodec() {
    }

    // ----- snapshot ----------------------------------------------------

    public static ChromaResult<byte[]> encodeSnapshot(ChromaSnapshot s) {
        if (s.palette().length > ChromaPalette.MAX_ENTRIES) return ChromaResult.fail(ChromaError.OUT_OF_RANGE, "palette");
        // Layout so far is magic, version, 8-byte network, then the replace byte at offset 11,
        // which is why SNAPSHOT_FLAGS_AT can patch it later, followed by the zig-zag anchor.
        ChromaWire.Out out = header(MAGIC_SNAPSHOT).int64(s.network()).byteValue(s.replace() ? 1 : 0)
            .zigZag(s.anchorX()).zigZag(s.anchorY()).zigZag(s.anchorZ());
        out.varInt(s.palette().length);
        for (int packed : s.palette()) {
            // One invalid colour fails the whole encode, so a packet is never partly written.
            if (!ChromaColor.isValidPacked(packed)) return ChromaResult.fail(ChromaError.OUT_OF_RANGE, "colour");
            out.int32(packed);
        }
        int n = s.size();
        if (n == 0) {
            // An empty canvas is marked by a zero X size and nothing else.
            out.varInt(0);
            return finish(out);
        }
        // Starting from the opposite extremes lets the first entry set all six bounds.
        int minX = Integer.MAX_VALUE;
        int minY = Integer.MAX_VALUE;
        int minZ = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int maxY = Integer.MIN_VALUE;
        int maxZ = Integer.MIN_VALUE;
        for (int i = 0; i < n; i++) {
            int rel = s.offsets()[i];
            int idx = s.indices()[i];
            // The index is only checked against ChromaPalette.MAX_ENTRIES, not against this
            // snapshot's palette length.
            if (!RelativePos.isValid(rel) || idx < 0 || idx >= ChromaPalette.MAX_ENTRIES) {
                return ChromaResult.fail(ChromaError.OUT_OF_RANGE, "entry " + i);
            }
            minX = Math.min(minX, RelativePos.x(rel));
            minY = Math.min(minY, RelativePos.y(rel));
            minZ = Math.min(minZ, RelativePos.z(rel));
            maxX = Math.max(maxX, RelativePos.x(rel));
            maxY = Math.max(maxY, RelativePos.y(rel));
            maxZ = Math.max(maxZ, RelativePos.z(rel));
        }
        // Sizes are inclusive: x from -2 to 3 gives sx = 6.
        int sx = maxX - minX + 1;
        int sy = maxY - minY + 1;
        int sz = maxZ - minZ + 1;
        // With each axis at most 64, the dense grid below holds at most 262144 cells.
        if (sx > MAX_AXIS || sy > MAX_AXIS || sz > MAX_AXIS) return ChromaResult.fail(ChromaError.OUT_OF_RANGE, "box");

        // Dense grid over the bounding box; 0 is empty, otherwise palette index + 1.
        int[] cells = new int[sx * sy * sz];
        // If an offset appears twice, the later entry overwrites the earlier one in the grid.
        for (int i = 0; i < n; i++) {
            int rel = s.offsets()[i];
            cells[cell(RelativePos.x(rel) - minX, RelativePos.y(rel) - minY, RelativePos.z(rel) - minZ, sx, sz)] =
                s.indices()[i] + 1;
        }
        // A non-zero sx here is what tells the decoder the canvas is not empty.
        out.varInt(sx).varInt(sy).varInt(sz).zigZag(minX).zigZag(minY).zigZag(minZ);
        List<int[]> runs = new ArrayList<>();
        // Runs are (value, length) pairs over consecutive cells, e.g. cells [0,0,3,3,3,0] give
        // (0,2), (3,3), (0,1); the last run is added after the loop.
        int value = cells[0];
        int length = 1;
        for (int c = 1; c < cells.length; c++) {
            if (cells[c] == value) {
                length++;
            } else {
                runs.add(new int[] {value, length});
                value = cells[c];
                length = 1;
            }
        }
        runs.add(new int[] {value, length});
        out.varInt(runs.size());
        for (int[] run : runs) {
            out.varInt(run[0]).varInt(run[1]);
            // Checking after each run stops early on a busy grid instead of writing every run
            // first; split relies on this OVERSIZED error.
            if (out.size() > MAX_BYTES) return ChromaResult.fail(ChromaError.OVERSIZED, "snapshot");
        }
        return finish(out);
    }

    /**
     * Encodes a snapshot, splitting it into several packets along the widest
     * axis when one would be oversized. Only the first part carries the
     * replace flag.
     */
    public static ChromaResult<List<byte[]>> encodeSnapshotParts(long network, int anchorX, int anchorY, int anchorZ,
                                                                 int[] palette, int[] offsets, int[] indices) {
        List<byte[]> parts = new ArrayList<>();
        // split either appends at least one part or returns an error, so parts.get(0) below always
        // exists on success.
        ChromaError error = split(network, anchorX, anchorY, anchorZ, palette, offsets, indices, parts, 0);
        if (error != null) return ChromaResult.fail(error, "snapshot parts");
        // Every part was encoded with replace false, so only the first packet's flag byte is set
        // here.
        parts.get(0)[SNAPSHOT_FLAGS_AT] = 1;
        return ChromaResult.ok(parts);
    }

    private static ChromaError split(long network, int ax, int ay, int az, int[] palette, int[] offsets,
                                     int[] indices, List<byte[]> parts, int depth) {
        ChromaResult<byte[]> one = encodeSnapshot(
            new ChromaSnapshot(network, false, ax, ay, az, palette, offsets, indices));
        if (one.isOk()) {
            parts.add(one.value());
            return null;
        }
        // Splitting is tried only for size failures, only while two or more blocks remain and only
        // up to 25 levels deep; any other error is passed straight up.
        if (one.error() != ChromaError.OVERSIZED || offsets.length < 2 || depth > 24) return one.error();

        int axis = widestAxis(offsets);
        int[] coords = new int[offsets.length];
        for (int i = 0; i < offsets.length; i++) coords[i] = coord(offsets[i], axis);
        int[] sorted = coords.clone();
        Arrays.sort(sorted);
        // The pivot is the median coordinate; if it equals the minimum it is bumped by one so the
        // low half is not empty, e.g. coords [2,2,2,5] give pivot 3, low {2,2,2}, high {5}.
        int pivot = sorted[sorted.length / 2];
        if (pivot == sorted[0]) pivot++;
        int lowCount = 0;
        for (int c : coords) {
            if (c < pivot) lowCount++;
        }
        int[] lowO = new int[lowCount];
        int[] lowI = new int[lowCount];
        int[] highO = new int[offsets.length - lowCount];
        int[] highI = new int[offsets.length - lowCount];
        int l = 0;
        int h = 0;
        for (int i = 0; i < offsets.length; i++) {
            if (coords[i] < pivot) {
                lowO[l] = offsets[i];
                lowI[l++] = indices[i];
            } else {
                highO[h] = offsets[i];
                highI[h++] = indices[i];
            }
        }
        // All blocks landing on one side means no further progress is possible, such as when every
        // block shares one position.
        if (lowCount == 0 || h == 0) return ChromaError.OVERSIZED;
        // The low half is encoded before the high half, so parts come out ordered along the chosen
        // axis, and the first error stops the rest.
        ChromaError e = split(network, ax, ay, az, palette, lowO, lowI, parts, depth + 1);
        return e != null ? e : split(network, ax, ay, az, palette, highO, highI, parts, depth + 1);
    }

    /**
     * Picks the axis with the largest coordinate spread; the strict comparison keeps the lower
     * axis on ties.
     */
    private static int widestAxis(int[] offsets) {
        int best = 0;
        int bestSpread = -1;
        for (int axis = 0; axis < 3; axis++) {
            int min = Integer.MAX_VALUE;
            int max = Integer.MIN_VALUE;
            for (int rel : offsets) {
                int c = coord(rel, axis);
                min = Math.min(min, c);
                max = Math.max(max, c);
            }
            if (max - min > bestSpread) {
                bestSpread = max - min;
                best = axis;
            }
        }
        return best;
    }

    private static int coord(int rel, int axis) {
        return axis == 0 ? RelativePos.x(rel) : axis == 1 ? RelativePos.y(rel) : RelativePos.z(rel);
    }

    public static ChromaResult<ChromaSnapshot> decodeSnapshot(byte[] data) {
        // Length is capped before any parsing, so no oversized buffer is read.
        if (data == null || data.length > MAX_BYTES) return ChromaResult.fail(ChromaError.OVERSIZED, "snapshot");
        try {
            ChromaWire.In in = new ChromaWire.In(data);
            ChromaError bad = checkHeader(in, MAGIC_SNAPSHOT);
            if (bad != null) return ChromaResult.fail(bad, "snapshot");
            long network = in.int64();
            // Only the low bit of the flag byte is read; other bits are ignored.
            boolean replace = (in.byteValue() & 1) != 0;
            int ax = in.zigZag();
            int ay = in.zigZag();
            int az = in.zigZag();
            int paletteSize = in.varInt();
            if (paletteSize < 0 || paletteSize > ChromaPalette.MAX_ENTRIES) return ChromaResult.fail(ChromaError.OUT_OF_RANGE, "palette");
            int[] palette = new int[paletteSize];
            for (int i = 0; i < paletteSize; i++) {
                palette[i] = in.int32();
                if (!ChromaColor.isValidPacked(palette[i])) return ChromaResult.fail(ChromaError.OUT_OF_RANGE, "colour");
            }
            int sx = in.varInt();
            // A zero X size marks an empty canvas, which must then end the packet.
            if (sx == 0) {
                return in.atEnd()
                    ? ChromaResult.ok(new ChromaSnapshot(network, replace, ax, ay, az, palette, new int[0], new int[0]))
                    : ChromaResult.fail(ChromaError.TRAILING_DATA, "snapshot");
            }
            int sy = in.varInt();
            int sz = in.varInt();
            if (sx < 1 || sy < 1 || sz < 1 || sx > MAX_AXIS || sy > MAX_AXIS || sz > MAX_AXIS) {
                return ChromaResult.fail(ChromaError.OUT_OF_RANGE, "box");
            }
            int minX = in.zigZag();
            int minY = in.zigZag();
            int minZ = in.zigZag();
            // Both corners of the box must lie in RelativePos range, so every cell decoded below
            // packs to a valid relative position.
            if (!RelativePos.inRange(minX, minY, minZ)
                || !RelativePos.inRange(minX + sx - 1, minY + sy - 1, minZ + sz - 1)) {
                return ChromaResult.fail(ChromaError.OUT_OF_RANGE, "box");
            }
            int total = sx * sy * sz;
            int runCount = in.varInt();
            // Each run covers at least one cell, so more runs than cells cannot be valid.
            if (runCount < 1 || runCount > total) return ChromaResult.fail(ChromaError.OUT_OF_RANGE, "runs");
            List<Integer> offsets = new ArrayList<>();
            List<Integer> indices = new ArrayList<>();
            int c = 0;
            for (int r = 0; r < runCount; r++) {
                int value = in.varInt();
                int length = in.varInt();
                // Value is palette index plus one, so MAX_ENTRIES itself is allowed, and a run may
                // not extend past the grid.
                if (length < 1 || length > total - c || value < 0 || value > ChromaPalette.MAX_ENTRIES) {
                    return ChromaResult.fail(ChromaError.OUT_OF_RANGE, "run " + r);
                }
                // Runs of 0 are empty cells and produce no blocks; they only advance the cell
                // counter.
                if (value > 0) {
                    for (int k = 0; k < length; k++) {
                        int cellIndex = c + k;
                        // Inverts cell(): with sx = 4 and sz = 3, cell 17 gives x = 1, z = 4 % 3 =
                        // 1 and y = 17 / 12 = 1, and (1*3+1)*4+1 = 17.
                        int x = cellIndex % sx;
                        int z = cellIndex / sx % sz;
                        int y = cellIndex / (sx * sz);
                        offsets.add(RelativePos.pack(minX + x, minY + y, minZ + z));
                        indices.add(value - 1);
                    }
                }
                c += length;
            }
            // The runs must cover the grid exactly; falling short means the packet was cut off.
            if (c != total) return ChromaResult.fail(ChromaError.TRUNCATED, "runs");
            if (!in.atEnd()) return ChromaResult.fail(ChromaError.TRAILING_DATA, "snapshot");
            return ChromaResult.ok(new ChromaSnapshot(network, replace, ax, ay, az, palette,
                toArray(offsets), toArray(indices)));
        } catch (ChromaWire.Truncated e) {
            // Any read past the end of the buffer ends up here as TRUNCATED.
            return ChromaResult.fail(ChromaError.TRUNCATED, "snapshot");
        }
    }

    /** Cell index in Y-major, then Z, then X order. */
    private static int cell(int x, int y, int z, int sx, int sz) {
        return (y * sz + z) * sx + x;
    }

    // ----- delta -------------------------------------------------------

    public static ChromaResult<byte[]> encodeDelta(ChromaDelta d) {
        // Delta layout is header, network, clear byte, then palette pairs and block pairs, each
        // list prefixed with its count.
        ChromaWire.Out out = header(MAGIC_DELTA).int64(d.network()).byteValue(d.clear() ? 1 : 0);
        out.varInt(d.paletteIndices().length);
        for (int i = 0; i < d.paletteIndices().length; i++) {
            int idx = d.paletteIndices()[i];
            int colour = d.paletteColors()[i];
            if (idx < 0 || idx >= ChromaPalette.MAX_ENTRIES || !ChromaColor.isValidPacked(colour)) {
                return ChromaResult.fail(ChromaError.OUT_OF_RANGE, "palette " + i);
            }
            out.varInt(idx).int32(colour);
        }
        out.varInt(d.offsets().length);
        for (int i = 0; i < d.offsets().length; i++) {
            int rel = d.offsets()[i];
            int index = d.indices()[i];
            // An index of -1 is allowed and goes on the wire as 0; ChromaSyncState uses -1 for
            // blocks removed since the last send.
            if (!RelativePos.isValid(rel) || index < -1 || index >= ChromaPalette.MAX_ENTRIES) {
                return ChromaResult.fail(ChromaError.OUT_OF_RANGE, "block " + i);
            }
            // The packed relative position is written as a varInt as it stands, not zig-zag
            // encoded.
            out.varInt(rel).varInt(index + 1);
            // The size is checked after each block, so an oversized delta fails as soon as it
            // passes MAX_BYTES.
            if (out.size() > MAX_BYTES) return ChromaResult.fail(ChromaError.OVERSIZED, "delta");
        }
        return finish(out);
    }

    public static ChromaResult<ChromaDelta> decodeDelta(byte[] data) {
        if (data == null || data.length > MAX_BYTES) return ChromaResult.fail(ChromaError.OVERSIZED, "delta");
        try {
            ChromaWire.In in = new ChromaWire.In(data);
            ChromaError bad = checkHeader(in, MAGIC_DELTA);
            if (bad != null) return ChromaResult.fail(bad, "delta");
            long network = in.int64();
            boolean clear = (in.byteValue() & 1) != 0;
            int pc = in.varInt();
            if (pc < 0 || pc > ChromaPalette.MAX_ENTRIES) return ChromaResult.fail(ChromaError.OUT_OF_RANGE, "palette");
            int[] pIdx = new int[pc];
            int[] pCol = new int[pc];
            for (int i = 0; i < pc; i++) {
                pIdx[i] = in.varInt();
                pCol[i] = in.int32();
                if (pIdx[i] < 0 || pIdx[i] >= ChromaPalette.MAX_ENTRIES || !ChromaColor.isValidPacked(pCol[i])) {
                    return ChromaResult.fail(ChromaError.OUT_OF_RANGE, "palette " + i);
                }
            }
            int bc = in.varInt();
            if (bc < 0 || bc > MAX_DELTA_ENTRIES) return ChromaResult.fail(ChromaError.OUT_OF_RANGE, "blocks");
            int[] offsets = new int[bc];
            int[] indices = new int[bc];
            for (int i = 0; i < bc; i++) {
                offsets[i] = in.varInt();
                // Undoes the +1 applied by encodeDelta, turning a wire 0 back into -1.
                indices[i] = in.varInt() - 1;
                if (!RelativePos.isValid(offsets[i]) || indices[i] < -1
                    || indices[i] >= ChromaPalette.MAX_ENTRIES) {
                    return ChromaResult.fail(ChromaError.OUT_OF_RANGE, "block " + i);
                }
            }
            if (!in.atEnd()) return ChromaResult.fail(ChromaError.TRAILING_DATA, "delta");
            return ChromaResult.ok(new ChromaDelta(network, clear, pIdx, pCol, offsets, indices));
        } catch (ChromaWire.Truncated e) {
            return ChromaResult.fail(ChromaError.TRUNCATED, "delta");
        }
    }

    // ----- op batches --------------------------------------------------

    public static byte[] encodeOps(long network, ChromaOpBatch batch) {
        // Unlike the other encoders this one has no size check and returns raw bytes: a count,
        // then each op's kind id byte, target and value.
        ChromaWire.Out out = header(MAGIC_OPS).int64(network).varInt(batch.size());
        for (ChromaOp op : batch.ops()) {
            out.byteValue(op.kind().id()).varInt(op.target()).varInt(op.value());
        }
        return out.toByteArray();
    }

    /** A decoded op batch plus the network it targets. */
    public record OpsMessage(long network, ChromaOpBatch batch) {
    }

    public static ChromaResult<OpsMessage> decodeOps(byte[] data) {
        // Op packets are accepted up to twice MAX_BYTES.
        if (data == null || data.length > MAX_BYTES * 2) return ChromaResult.fail(ChromaError.OVERSIZED, "ops");
        try {
            ChromaWire.In in = new ChromaWire.In(data);
            ChromaError bad = checkHeader(in, MAGIC_OPS);
            if (bad != null) return ChromaResult.fail(bad, "ops");
            long network = in.int64();
            int n = in.varInt();
            if (n < 0 || n > ChromaOpBatch.MAX_OPS) return ChromaResult.fail(ChromaError.TOO_MANY_OPS, String.valueOf(n));
            List<ChromaOp> ops = new ArrayList<>(n);
            for (int i = 0; i < n; i++) {
                ChromaOp.Kind kind = ChromaOp.Kind.byId(in.byteValue());
                if (kind == null) return ChromaResult.fail(ChromaError.BAD_OP, "op " + i);
                // Java evaluates arguments left to right, so the target is read before the value,
                // matching encodeOps.
                ops.add(new ChromaOp(kind, in.varInt(), in.varInt()));
            }
            if (!in.atEnd()) return ChromaResult.fail(ChromaError.TRAILING_DATA, "ops");
            // Final validation of the ops is left to ChromaOpBatch.of, and its error and detail
            // are passed through unchanged.
            ChromaResult<ChromaOpBatch> batch = ChromaOpBatch.of(ops);
            return batch.isOk()
                ? ChromaResult.ok(new OpsMessage(network, batch.value()))
                : ChromaResult.fail(batch.error(), batch.detail());
        } catch (ChromaWire.Truncated e) {
            return ChromaResult.fail(ChromaError.TRUNCATED, "ops");
        }
    }

    // ----- helpers -----------------------------------------------------

    private static ChromaWire.Out header(int magic) {
        // The magic goes high byte first, then the low byte, then the version.
        return new ChromaWire.Out().byteValue(magic >>> 8).byteValue(magic).byteValue(VERSION);
    }

    /** Checks the 3-byte header, returning null when valid else an error. */
    private static ChromaError checkHeader(ChromaWire.In in, int magic) {
        // Left-to-right evaluation means the first byte read becomes the high byte, matching
        // header.
        if (((in.byteValue() << 8) | in.byteValue()) != magic) return ChromaError.BAD_MAGIC;
        if (in.byteValue() != VERSION) return ChromaError.UNSUPPORTED_VERSION;
        return null;
    }

    private static ChromaResult<byte[]> finish(ChromaWire.Out out) {
        // The detail string carries the actual encoded size.
        if (out.size() > MAX_BYTES) return ChromaResult.fail(ChromaError.OVERSIZED, String.valueOf(out.size()));
        return ChromaResult.ok(out.toByteArray());
    }

    private static int[] toArray(List<Integer> list) {
        int[] out = new int[list.size()];
        for (int i = 0; i < out.length; i++) out[i] = list.get(i);
        return out;
    }
}
