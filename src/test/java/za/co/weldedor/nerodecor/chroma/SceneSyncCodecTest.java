/*
 * Checks the two packet kinds SceneSyncCodec handles. A scene-state packet is a fixed header
 * followed by optional scene bytes. Zone-map parts split a block-to-zone map into pieces no larger
 * than MAX_BYTES. Round trips encode a value and expect an equal one back. Refusal cases either
 * overwrite one byte of a valid encoding through patch or build a raw zone part through part, then
 * check which ChromaError the decoder reports.
 */
package za.co.weldedor.nerodecor.chroma;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import za.co.weldedor.nerodecor.chroma.SceneSyncCodec.SceneState;
import za.co.weldedor.nerodecor.chroma.SceneSyncCodec.ZonePart;

/** Scene-state and zone-map packets: round trips and refusals. */
class SceneSyncCodecTest {

    /** Fixed header before the scene bytes: version, network, anchor, flags, slot, start, seed, length. */
    private static final int HEADER = 1 + 8 + 12 + 1 + 1 + 8 + 8 + 2;
    /**
     * Version (1), network (8), anchor (12) and flags (1) come first, so the slot byte sits at
     * index 22. HEADER adds up to 41, so the scene's own encoding starts at index 41.
     */
    private static final int SLOT_AT = 22;

    /**
     * One zone runs an effect program and the other a looping timeline, so both kinds of zone
     * content pass through the scene bytes.
     */
    private static final Scene SCENE = new Scene("Dusk", List.of(
        new ZoneAssignment(0, 2, new EffectProgram(EffectType.BREATHE, EffectParams.builder().periodTicks(80).build())),
        new ZoneAssignment(4, 0, new Timeline(List.of(new Keyframe(0, ChromaColor.of(9, 8, 7), Easing.EASE_OUT)), 30, true))));

    /**
     * Unwraps with value(), so these cases rely on encoding succeeding for every state they build.
     */
    private static byte[] encode(SceneState s) {
        return SceneSyncCodec.encodeScene(s).value();
    }

    @Test
    void sceneStateRoundTrips() {
        // A negative anchor coordinate, a negative seed and a large anchor value check that signs
        // and full widths survive. FLAG_ANIMATIONS_OFF is read back through animationsOff().
        SceneState in = new SceneState(42L, -100, 64, 3_000_000, SceneSyncCodec.FLAG_ANIMATIONS_OFF, 7, 12_345L, -7L, SCENE);
        SceneState out = SceneSyncCodec.decodeScene(encode(in)).value();
        assertEquals(in, out);
        assertTrue(out.animationsOff());

        // Encoded with slot 5 but no scene, the packet decodes with slot -1, so a slot is only
        // kept alongside a scene.
        SceneState none = SceneSyncCodec.decodeScene(
            encode(new SceneState(42L, 0, 0, 0, 0, 5, 0L, 0L, null))).value();
        assertNull(none.scene());
        assertEquals(-1, none.activeSlot(), "no scene means no active slot");
        assertFalse(none.animationsOff());
    }

    @Test
    void sceneStateRefusesBadInput() {
        byte[] ok = encode(new SceneState(1L, 0, 0, 0, 0, 3, 0L, 0L, SCENE));
        // A null array gets the same OVERSIZED code as one byte over MAX_BYTES.
        assertEquals(ChromaError.OVERSIZED, SceneSyncCodec.decodeScene(null).error());
        assertEquals(ChromaError.OVERSIZED, SceneSyncCodec.decodeScene(new byte[SceneSyncCodec.MAX_BYTES + 1]).error());
        assertEquals(ChromaError.UNSUPPORTED_VERSION, SceneSyncCodec.decodeScene(patch(ok, 0, 2)).error());
        assertEquals(ChromaError.TRUNCATED, SceneSyncCodec.decodeScene(Arrays.copyOf(ok, ok.length - 1)).error());
        // Ten bytes stop inside the 41-byte header, while dropping the last byte stops inside the
        // scene; both give TRUNCATED.
        assertEquals(ChromaError.TRUNCATED, SceneSyncCodec.decodeScene(Arrays.copyOf(ok, 10)).error());
        assertEquals(ChromaError.TRAILING_DATA, SceneSyncCodec.decodeScene(Arrays.copyOf(ok, ok.length + 1)).error());
        // SceneSlots.SLOTS is one past the last slot index. 0xFF is also refused while a scene
        // follows.
        assertEquals(ChromaError.OUT_OF_RANGE, SceneSyncCodec.decodeScene(patch(ok, SLOT_AT, SceneSlots.SLOTS)).error());
        assertEquals(ChromaError.OUT_OF_RANGE, SceneSyncCodec.decodeScene(patch(ok, SLOT_AT, 0xFF)).error(),
            "a scene needs a slot");
        // Zeroing the first scene byte makes the nested scene decode fail, and its BAD_MAGIC is
        // returned unchanged.
        assertEquals(ChromaError.BAD_MAGIC, SceneSyncCodec.decodeScene(patch(ok, HEADER, 0)).error(),
            "scene errors pass through");
    }

    @Test
    void zoneMapSplitsIntoPartsAndRoundTrips() {
        // 2500 entries at 1024 per part give three parts: 1024, 1024 and 2500 - 2048 = 452.
        int n = 2500;
        int[] offsets = new int[n];
        int[] zones = new int[n];
        Set<Long> expected = new HashSet<>();
        for (int i = 0; i < n; i++) {
            // x and y each run from -25 to 24 and z from 0 to -6, so every offset is distinct and
            // negative coordinates are included.
            offsets[i] = RelativePos.pack(i % 50 - 25, i / 50 - 25, -(i % 7));
            // Zones 0 to 30 come in a scattered order, so the encoder has to sort them.
            zones[i] = (i * 13) % 31;
            // The zone goes in the high half and the offset in the low half. The same key is built
            // from each decoded entry, so the two sets compare whole pairs.
            expected.add((long) zones[i] << 32 | offsets[i]);
        }
        List<byte[]> parts = SceneSyncCodec.encodeZoneMap(99L, offsets, zones);
        assertEquals(3, parts.size());
        Set<Long> got = new HashSet<>();
        // Every key must be greater than the one before, starting from -1. This checks the order
        // across part boundaries and that no entry repeats.
        long last = -1;
        for (int p = 0; p < parts.size(); p++) {
            assertTrue(parts.get(p).length <= SceneSyncCodec.MAX_BYTES);
            ZonePart part = SceneSyncCodec.decodeZonePart(parts.get(p)).value();
            assertEquals(99L, part.network());
            assertEquals(p == 0, part.first());
            assertEquals(p == 2, part.last());
            assertEquals(p < 2 ? 1024 : 452, part.offsets().length);
            for (int i = 0; i < part.offsets().length; i++) {
                long key = (long) part.zones()[i] << 32 | part.offsets()[i];
                assertTrue(key > last, "sorted by zone, then offset");
                last = key;
                got.add(key);
            }
        }
        assertEquals(expected, got);

        // An empty map still yields one part, flagged both first and last, with no entries.
        List<byte[]> empty = SceneSyncCodec.encodeZoneMap(5L, new int[0], new int[0]);
        assertEquals(1, empty.size());
        ZonePart only = SceneSyncCodec.decodeZonePart(empty.get(0)).value();
        assertTrue(only.first() && only.last());
        assertEquals(0, only.offsets().length);
    }

    @Test
    void zonePartRefusesBadInput() {
        assertEquals(ChromaError.OVERSIZED, SceneSyncCodec.decodeZonePart(null).error());
        assertEquals(ChromaError.UNSUPPORTED_VERSION, SceneSyncCodec.decodeZonePart(part(0, 0)).error());
        // The header promises one group, but no body follows.
        assertEquals(ChromaError.TRUNCATED, SceneSyncCodec.decodeZonePart(part(1, 1)).error(), "group missing");
        // The group's zone byte is 32, one past the highest zone, 31.
        assertEquals(ChromaError.OUT_OF_RANGE, SceneSyncCodec.decodeZonePart(part(1, 1, 32, 0)).error(), "zone 32");
        // The count varint 0x81 0x08 is 1 + 8 * 128 = 1025, one more than a part may hold.
        assertEquals(ChromaError.OUT_OF_RANGE, SceneSyncCodec.decodeZonePart(part(1, 1, 0, 0x81, 0x08)).error(),
            "1025 entries");
        // This varint decodes to 4 << 28 = 2^30, which sets a bit above those an offset may use.
        assertEquals(ChromaError.OUT_OF_RANGE, SceneSyncCodec.decodeZonePart(part(1, 1, 0, 1, 0x80, 0x80, 0x80, 0x80, 0x04)).error(),
            "offset with the top bits set");
        // Five bytes with the continuation bit set are followed by a sixth, going past five bytes.
        assertEquals(ChromaError.TRUNCATED, SceneSyncCodec.decodeZonePart(part(1, 1, 0, 1, 0x80, 0x80, 0x80, 0x80, 0x80, 0)).error(),
            "six-byte varint");
        // A trailing 0 after a one-entry group is left unread.
        assertEquals(ChromaError.TRAILING_DATA, SceneSyncCodec.decodeZonePart(part(1, 1, 0, 1, 5, 0)).error());
        // The smallest valid body: zone 0, one entry, offset 5.
        assertArrayEquals(new int[] {5}, SceneSyncCodec.decodeZonePart(part(1, 1, 0, 1, 5)).value().offsets());
    }

    private static byte[] patch(byte[] data, int at, int value) {
        // Works on a copy, so the shared valid encoding stays intact for the next assertion.
        byte[] out = data.clone();
        out[at] = (byte) value;
        return out;
    }

    /** A zone part: version, network 0, flags 3, the group count, then the given body bytes. */
    private static byte[] part(int version, int groups, int... body) {
        // The header is twelve bytes: version at 0, a zero network in bytes 1 to 8, flags at 9,
        // and a big-endian group count in bytes 10 and 11.
        byte[] out = new byte[12 + body.length];
        out[0] = (byte) version;
        out[9] = 3;
        out[10] = (byte) (groups >>> 8);
        out[11] = (byte) groups;
        for (int i = 0; i < body.length; i++) out[12 + i] = (byte) body[i];
        return out;
    }
}
