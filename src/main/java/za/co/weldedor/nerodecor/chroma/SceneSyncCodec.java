/*
 * Turns scene state into a versioned, big-endian byte message and back, and turns a zone map into
 * one or more packets that can each be decoded on their own. Scene state is a fixed 41-byte header
 * followed by a length-prefixed nested scene encoding from SceneCodec. Zone-map entries are
 * sorted, cut into packets of at most MAX_PART_ENTRIES, grouped by zone, and written as varint
 * deltas. Both decoders read through the private Cursor, which throws IndexOutOfBoundsException
 * past the end; the decoders report that as TRUNCATED. They also reject any bytes left over once
 * the last field has been read.
 */
package za.co.weldedor.nerodecor.chroma;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Wire encoding of scene state and the zone map. */
public final class SceneSyncCodec {

    public static final int VERSION = 1;
    public static final int FLAG_ANIMATIONS_OFF = 1;

    public static final int PART_FIRST = 1;
    public static final int PART_LAST = 2;

    /** Positions per zone-map packet; larger maps split across several. */
    public static final int MAX_PART_ENTRIES = 1024;
    /**
     * Both decoders check this limit before parsing, and encodeScene checks it after writing. The
     * header is 41 bytes, so an encoded scene longer than 8151 bytes is rejected as OVERSIZED.
     */
    public static final int MAX_BYTES = 8192;

    private SceneSyncCodec() {
    }

    public record SceneState(long network, int anchorX, int anchorY, int anchorZ,
                             int flags, int activeSlot, long startTick, long seed,
                             Scene scene) {

        public boolean animationsOff() {
            return (flags & FLAG_ANIMATIONS_OFF) != 0;
        }
    }

    public record ZonePart(long network, boolean first, boolean last,
                           int[] offsets, int[] zones) {
    }

    // ---- scene state -----------------------------------------------------

    public static ChromaResult<byte[]> encodeScene(SceneState state) {
        // With no scene, the length field is 0 and no scene bytes follow. decodeScene reads a zero
        // length as "no scene".
        byte[] scene = new byte[0];
        if (state.scene() != null) {
            ChromaResult<byte[]> enc = SceneCodec.encode(state.scene());
            if (!enc.isOk()) {
                return ChromaResult.fail(enc.error(), enc.detail());
            }
            scene = enc.value();
        }
        // The capacity is only a size hint; the header written below is 1+8+4+4+4+1+1+8+8+2 = 41
        // bytes.
        ByteArrayOutputStream out = new ByteArrayOutputStream(48 + scene.length);
        out.write(VERSION);
        writeLong(out, state.network());
        writeInt(out, state.anchorX());
        writeInt(out, state.anchorY());
        writeInt(out, state.anchorZ());
        // Only the low 8 bits of the flags go on the wire.
        out.write(state.flags() & 0xFF);
        // The slot is written as one byte, so only its low 8 bits survive. 0xFF marks "no scene"
        // and reads back as -1 after the signed cast in decodeScene.
        out.write(state.scene() == null ? 0xFF : state.activeSlot());
        writeLong(out, state.startTick());
        writeLong(out, state.seed());
        // Big-endian 16-bit length. It cannot wrap in accepted output, because anything past 8151
        // scene bytes fails the MAX_BYTES check below.
        out.write((scene.length >>> 8) & 0xFF);
        out.write(scene.length & 0xFF);
        out.write(scene, 0, scene.length);
        if (out.size() > MAX_BYTES) {
            return ChromaResult.fail(ChromaError.OVERSIZED, "scene state");
        }
        return ChromaResult.ok(out.toByteArray());
    }

    public static ChromaResult<SceneState> decodeScene(byte[] data) {
        if (data == null || data.length > MAX_BYTES) {
            return ChromaResult.fail(ChromaError.OVERSIZED, "scene state");
        }
        Cursor in = new Cursor(data);
        try {
            if (in.u8() != VERSION) {
                return ChromaResult.fail(ChromaError.UNSUPPORTED_VERSION, "scene state");
            }
            long network = in.i64();
            int ax = in.i32();
            int ay = in.i32();
            int az = in.i32();
            int flags = in.u8();
            // The byte is read as signed, so 0xFF becomes -1 and values of 128 or more come back
            // negative.
            int slot = (byte) in.u8();
            long start = in.i64();
            long seed = in.i64();
            int len = in.u16();
            byte[] sceneBytes = in.bytes(len);
            // Leftover bytes are rejected before the nested scene is decoded, so a longer message
            // never passes as valid.
            if (in.remaining() != 0) {
                return ChromaResult.fail(ChromaError.TRAILING_DATA, "scene state");
            }
            Scene scene = null;
            if (len > 0) {
                ChromaResult<Scene> decoded = SceneCodec.decode(sceneBytes);
                if (!decoded.isOk()) {
                    return ChromaResult.fail(decoded.error(), decoded.detail());
                }
                scene = decoded.value();
            }
            // The slot is checked only when a scene is present; without one it is replaced by -1.
            if (scene != null && !SceneSlots.isSlot(slot)) {
                return ChromaResult.fail(ChromaError.OUT_OF_RANGE, "slot");
            }
            return ChromaResult.ok(new SceneState(network, ax, ay, az, flags,
                    scene == null ? -1 : slot, start, seed, scene));
        } catch (IndexOutOfBoundsException e) {
            return ChromaResult.fail(ChromaError.TRUNCATED, "scene state");
        }
    }

    // ---- zone map --------------------------------------------------------

    /**
     * Splits the map into one packet per {@link #MAX_PART_ENTRIES} entries,
     * sorted by zone and then offset.
     *
     * @param offsets relative positions.
     * @param zones   zone id per position.
     */
    public static List<byte[]> encodeZoneMap(long network, int[] offsets, int[] zones) {
        // Extra elements in the longer array are ignored.
        int n = Math.min(offsets.length, zones.length);
        long[] entries = new long[n];
        for (int i = 0; i < n; i++) {
            // Packs the zone's low 8 bits above an unsigned 32-bit offset. A plain long sort then
            // orders entries by zone first and offset second, and duplicates stay as separate
            // entries.
            entries[i] = ((long) (zones[i] & 0xFF) << 32) | (offsets[i] & 0xFFFFFFFFL);
        }
        Arrays.sort(entries);
        List<byte[]> parts = new ArrayList<>();
        int i = 0;
        // The do-while always emits at least one packet. Empty input gives one packet flagged
        // FIRST|LAST with zero groups. With 2500 entries, the packets cover [0,1024), [1024,2048)
        // and [2048,2500); the first carries PART_FIRST and the last PART_LAST.
        do {
            int end = Math.min(n, i + MAX_PART_ENTRIES);
            int flags = 0;
            if (i == 0) {
                flags |= PART_FIRST;
            }
            if (end == n) {
                flags |= PART_LAST;
            }
            parts.add(encodePart(network, flags, entries, i, end));
            i = end;
        } while (i < n);
        return parts;
    }

    /**
     * Writes one packet from the sorted range [from, to): a 12-byte header (version, network,
     * flags, group count), then, for each run of equal zone, the zone byte, a varint count and
     * varint offset deltas.
     */
    private static byte[] encodePart(long network, int flags, long[] entries, int from, int to) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        int groups = 0;
        for (int i = from; i < to;) {
            int zone = (int) (entries[i] >>> 32);
            int j = i;
            // Because entries are sorted, each zone forms one contiguous run. A zone that crosses
            // a packet boundary appears as a group in both packets.
            while (j < to && (int) (entries[j] >>> 32) == zone) {
                j++;
            }
            body.write(zone);
            writeVarInt(body, j - i);
            // Deltas restart from 0 in each group. Offsets 5, 9, 20 are written as 5, 4, 11.
            int prev = 0;
            for (int k = i; k < j; k++) {
                int off = (int) entries[k];
                writeVarInt(body, off - prev);
                prev = off;
            }
            groups++;
            i = j;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream(body.size() + 12);
        out.write(VERSION);
        writeLong(out, network);
        out.write(flags);
        // The group count is stored in 16 bits; one packet holds at most 1024 entries, so at most
        // 1024 groups.
        out.write((groups >>> 8) & 0xFF);
        out.write(groups & 0xFF);
        byte[] b = body.toByteArray();
        out.write(b, 0, b.length);
        return out.toByteArray();
    }

    public static ChromaResult<ZonePart> decodeZonePart(byte[] data) {
        if (data == null || data.length > MAX_BYTES) {
            return ChromaResult.fail(ChromaError.OVERSIZED, "zone map");
        }
        Cursor in = new Cursor(data);
        try {
            if (in.u8() != VERSION) {
                return ChromaResult.fail(ChromaError.UNSUPPORTED_VERSION, "zone map");
            }
            long network = in.i64();
            int flags = in.u8();
            int groups = in.u16();
            // The arrays start at 16 slots and double when full, then are trimmed to n on return.
            int[] offsets = new int[16];
            int[] zones = new int[16];
            int n = 0;
            for (int g = 0; g < groups; g++) {
                int zone = in.u8();
                int count = in.varInt();
                // The count is checked against the running total, so the packet as a whole cannot
                // exceed MAX_PART_ENTRIES. A negative count can come from a 5-byte varint with the
                // top bit set.
                if (zone >= ZoneAssignment.MAX_ZONES || count < 0 || n + count > MAX_PART_ENTRIES) {
                    return ChromaResult.fail(ChromaError.OUT_OF_RANGE, "zone map");
                }
                int prev = 0;
                for (int k = 0; k < count; k++) {
                    // Rebuilds the absolute offset from the delta. Each result is range-checked as
                    // soon as it is rebuilt.
                    int off = prev + in.varInt();
                    if (!RelativePos.isValid(off)) {
                        return ChromaResult.fail(ChromaError.OUT_OF_RANGE, "offset");
                    }
                    if (n == offsets.length) {
                        offsets = Arrays.copyOf(offsets, n * 2);
                        zones = Arrays.copyOf(zones, n * 2);
                    }
                    offsets[n] = off;
                    zones[n] = zone;
                    n++;
                    prev = off;
                }
            }
            if (in.remaining() != 0) {
                return ChromaResult.fail(ChromaError.TRAILING_DATA, "zone map");
            }
            return ChromaResult.ok(new ZonePart(network, (flags & PART_FIRST) != 0,
                    (flags & PART_LAST) != 0, Arrays.copyOf(offsets, n), Arrays.copyOf(zones, n)));
        } catch (IndexOutOfBoundsException e) {
            return ChromaResult.fail(ChromaError.TRUNCATED, "zone map");
        }
    }

    // ---- writer helpers --------------------------------------------------

    private static void writeInt(ByteArrayOutputStream out, int v) {
        // Unsigned shift by 24 already leaves 0-255, so no mask is needed.
        out.write(v >>> 24);
        out.write((v >>> 16) & 0xFF);
        out.write((v >>> 8) & 0xFF);
        out.write(v & 0xFF);
    }

    /**
     * The high 32 bits come first, matching Cursor.i64.
     */
    private static void writeLong(ByteArrayOutputStream out, long v) {
        writeInt(out, (int) (v >>> 32));
        writeInt(out, (int) v);
    }

    /**
     * Writes 7 bits per byte, low bits first, with the high bit set on every byte but the last.
     * 300 becomes 0xAC 0x02. The unsigned shift makes a negative value take 5 bytes.
     */
    private static void writeVarInt(ByteArrayOutputStream out, int v) {
        while ((v & ~0x7F) != 0) {
            out.write((v & 0x7F) | 0x80);
            v >>>= 7;
        }
        out.write(v);
    }

    private static final class Cursor {

        private final byte[] data;
        private int pos;

        Cursor(byte[] data) {
            this.data = data;
        }

        int remaining() {
            return data.length - pos;
        }

        /**
         * Every read goes through here, so running off the end always surfaces as
         * IndexOutOfBoundsException.
         */
        int u8() {
            if (pos >= data.length) {
                throw new IndexOutOfBoundsException();
            }
            return data[pos++] & 0xFF;
        }

        int u16() {
            // Java evaluates operands left to right, so the first byte read becomes the high byte.
            return (u8() << 8) | u8();
        }

        int i32() {
            return (u8() << 24) | (u8() << 16) | (u8() << 8) | u8();
        }

        long i64() {
            // The low half is masked so its sign bit does not spread into the high half.
            return ((long) i32() << 32) | (i32() & 0xFFFFFFFFL);
        }

        byte[] bytes(int n) {
            if (n < 0 || pos + n > data.length) {
                throw new IndexOutOfBoundsException();
            }
            byte[] out = Arrays.copyOfRange(data, pos, pos + n);
            pos += n;
            return out;
        }

        int varInt() {
            int v = 0;
            // Reads at most 5 bytes (shifts 0 to 28). A fifth byte that still has its continuation
            // bit set is rejected, and callers report that as TRUNCATED.
            for (int shift = 0; shift < 35; shift += 7) {
                int b = u8();
                v |= (b & 0x7F) << shift;
                if ((b & 0x80) == 0) {
                    return v;
                }
            }
            throw new IndexOutOfBoundsException(); // malformed varint
        }
    }
}
