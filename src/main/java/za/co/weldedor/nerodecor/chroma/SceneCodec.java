package za.co.weldedor.nerodecor.chroma;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.zip.CRC32;

/**
 * The one binary form of a {@link Scene}, used for hub slots, scene chips and the wire, and its
 * text share code.
 *
 * <p>Layout: magic "SN" and a version byte; the name as a length byte and UTF-8; a zone count
 * byte; per zone its number, channel and program kind (0 effect, 1 timeline). An effect carries
 * its {@link EffectType#id()} and every {@link EffectParams} field (colours in their packed form,
 * the period as u16, the unit knobs as u8); a timeline its length (u16), loop flag and keys
 * (tick u16, packed colour, {@link Easing#id()}). Decoding rebuilds the scene through the
 * validating constructors, so any scene it returns is one the game could have built.
 *
 * <p>A share code is the bytes plus a big-endian CRC-32 of them, in URL-safe Base64 without
 * padding.
 */
public final class SceneCodec {

    /** Largest encoded scene; it matches the slot and action blob limits. */
    public static final int MAX_BYTES = 2048;
    /** Length of the share code of a {@link #MAX_BYTES} scene, the longest there can be. */
    public static final int MAX_SHARE_CODE_LENGTH = ((MAX_BYTES + 4) * 4 + 2) / 3;

    /**
     * Read back as two big-endian bytes and compared as one 16-bit value.
     */
    private static final int MAGIC = 0x534E; // "SN"
    private static final int VERSION = 1;
    private static final int KIND_EFFECT = 0;
    private static final int KIND_TIMELINE = 1;

    private SceneCodec() {
    }

    public static ChromaResult<byte[]> encode(Scene scene) {
        ChromaWire.Out out = new ChromaWire.Out().byteValue(MAGIC >>> 8).byteValue(MAGIC).byteValue(VERSION);
        byte[] name = scene.name().getBytes(StandardCharsets.UTF_8);
        // A single byte holds the length and byteValue keeps only its low 8 bits. This relies on
        // the name's UTF-8 form being under 256 bytes.
        out.byteValue(name.length);
        for (byte b : name) out.byteValue(b);
        // The zone count is also one byte. Decode refuses counts above ZoneAssignment.MAX_ZONES.
        out.byteValue(scene.zones().size());
        for (ZoneAssignment z : scene.zones()) {
            out.byteValue(z.zone()).byteValue(z.channel());
            if (z.program() instanceof EffectProgram e) {
                EffectParams p = e.params();
                out.byteValue(KIND_EFFECT).byteValue(e.type().id())
                    .int32(p.primary().packed()).int32(p.secondary().packed());
                // The period is written as 16 bits, and the unit knobs as single bytes.
                u16(out, p.periodTicks()).byteValue(p.amplitude()).byteValue(p.axis())
                    .byteValue(p.wavelength()).byteValue(p.density())
                    .int32(p.sky().packed()).byteValue(p.daylight());
            } else {
                Timeline t = (Timeline) z.program();
                u16(out.byteValue(KIND_TIMELINE), t.length()).byteValue(t.loops() ? 1 : 0).byteValue(t.keys().size());
                for (Keyframe k : t.keys()) {
                    u16(out, k.tick()).int32(k.color().packed()).byteValue(k.easing().id());
                }
            }
        }
        // The size is checked after encoding, so an oversized scene fails rather than being cut
        // short.
        if (out.size() > MAX_BYTES) return ChromaResult.fail(ChromaError.OVERSIZED, String.valueOf(out.size()));
        return ChromaResult.ok(out.toByteArray());
    }

    public static ChromaResult<Scene> decode(byte[] data) {
        // Null is reported as truncated input, the same as an empty array.
        if (data == null) return ChromaResult.fail(ChromaError.TRUNCATED, "no scene");
        // Oversized input is refused before any byte is parsed.
        if (data.length > MAX_BYTES) return ChromaResult.fail(ChromaError.OVERSIZED, String.valueOf(data.length));
        ChromaWire.In in = new ChromaWire.In(data);
        try {
            if (((in.byteValue() << 8) | in.byteValue()) != MAGIC) return ChromaResult.fail(ChromaError.BAD_MAGIC, "scene");
            if (in.byteValue() != VERSION) return ChromaResult.fail(ChromaError.UNSUPPORTED_VERSION, "scene");
            // The length byte caps this allocation at 255 bytes, whatever the input claims.
            byte[] raw = new byte[in.byteValue()];
            for (int i = 0; i < raw.length; i++) raw[i] = (byte) in.byteValue();
            String name = new String(raw, StandardCharsets.UTF_8);
            // Malformed UTF-8 does not survive the round trip, and the encoder only ever writes a
            // sanitised name.
            if (!Arrays.equals(name.getBytes(StandardCharsets.UTF_8), raw) || !Scene.sanitiseName(name).equals(name)) {
                return ChromaResult.fail(ChromaError.BAD_NAME, "scene");
            }
            int count = in.byteValue();
            // The count is checked before allocating, so a hostile byte cannot size the list
            // beyond the zone limit.
            if (count > ZoneAssignment.MAX_ZONES) return ChromaResult.fail(ChromaError.OUT_OF_RANGE, "zones");
            List<ZoneAssignment> zones = new ArrayList<>(count);
            for (int i = 0; i < count; i++) {
                int zone = in.byteValue();
                int channel = in.byteValue();
                ZoneProgram program = program(in);
                if (program == null) return ChromaResult.fail(ChromaError.OUT_OF_RANGE, "zone " + zone);
                zones.add(new ZoneAssignment(zone, channel, program));
            }
            // Trailing bytes are refused, so a slot or chip cannot carry extra data after its
            // scene.
            if (!in.atEnd()) return ChromaResult.fail(ChromaError.TRAILING_DATA, "scene");
            return ChromaResult.ok(new Scene(name, zones));
        } catch (ChromaWire.Truncated e) {
            return ChromaResult.fail(ChromaError.TRUNCATED, "scene");
        } catch (IllegalArgumentException e) {
            // A constructor refused a value: a zone, channel, range, key order or duplicate zone.
            return ChromaResult.fail(ChromaError.OUT_OF_RANGE, e.getMessage());
        }
    }

    /** Reads one program; null for an unknown kind, type, easing or reserved colour bits. */
    private static ZoneProgram program(ChromaWire.In in) {
        int kind = in.byteValue();
        if (kind == KIND_EFFECT) {
            EffectType type = EffectType.byId(in.byteValue());
            ChromaColor primary = colour(in.int32());
            ChromaColor secondary = colour(in.int32());
            // The read order must match the encoder exactly: period, amplitude, axis, wavelength,
            // density, then sky and daylight.
            EffectParams.Builder b = EffectParams.builder().periodTicks(u16(in)).amplitude(in.byteValue())
                .axis(in.byteValue()).wavelength(in.byteValue()).density(in.byteValue());
            ChromaColor sky = colour(in.int32());
            b.daylight(in.byteValue());
            // Every field is read before this check. An unknown type or a reserved colour then
            // fails the whole scene.
            if (type == null || primary == null || secondary == null || sky == null) return null;
            return new EffectProgram(type, b.primary(primary).secondary(secondary).sky(sky).build());
        }
        if (kind != KIND_TIMELINE) return null;
        int length = u16(in);
        int loop = in.byteValue();
        int keyCount = in.byteValue();
        // The loop flag must be 0 or 1. The key count is capped before the list is allocated.
        if (loop > 1 || keyCount > Timeline.MAX_KEYS) return null;
        List<Keyframe> keys = new ArrayList<>(keyCount);
        for (int k = 0; k < keyCount; k++) {
            int tick = u16(in);
            ChromaColor colour = colour(in.int32());
            Easing easing = Easing.byId(in.byteValue());
            if (colour == null || easing == null) return null;
            keys.add(new Keyframe(tick, colour, easing));
        }
        // The Timeline constructor validates key order and ranges. Its IllegalArgumentException
        // becomes OUT_OF_RANGE in decode.
        return new Timeline(keys, length, loop == 1);
    }

    private static ChromaColor colour(int packed) {
        return ChromaColor.isValidPacked(packed) ? ChromaColor.fromPacked(packed) : null;
    }

    private static ChromaWire.Out u16(ChromaWire.Out out, int v) {
        // Big-endian, keeping only the low 16 bits, so values from 0 to 65535 round-trip.
        return out.byteValue(v >>> 8).byteValue(v);
    }

    private static int u16(ChromaWire.In in) {
        return (in.byteValue() << 8) | in.byteValue();
    }

    // ----- share codes ---------------------------------------------------

    public static ChromaResult<String> toShareCode(Scene scene) {
        ChromaResult<byte[]> bytes = encode(scene);
        return bytes.isOk() ? toShareCode(bytes.value()) : ChromaResult.fail(bytes.error(), bytes.detail());
    }

    /** The share code of encoded scene bytes; bytes that do not decode to a scene are refused. */
    static ChromaResult<String> toShareCode(byte[] bytes) {
        // Decoding first means only bytes that form a valid scene ever get a share code.
        ChromaResult<Scene> scene = decode(bytes);
        if (!scene.isOk()) return ChromaResult.fail(scene.error(), scene.detail());
        // The CRC goes after the bytes, big-endian. For example, 100 scene bytes become 104 bytes
        // and a 139-character code.
        ByteBuffer buf = ByteBuffer.allocate(bytes.length + 4).put(bytes).putInt(crc(bytes, bytes.length));
        return ChromaResult.ok(Base64.getUrlEncoder().withoutPadding().encodeToString(buf.array()));
    }

    /** The scene bytes a share code carries, checked against its CRC and decoded once. */
    static ChromaResult<byte[]> fromShareCode(String code) {
        // Null reads as empty. Surrounding whitespace from a paste is ignored.
        String text = code == null ? "" : code.trim();
        // The length is capped before Base64 decoding, so an over-long paste costs no work. The
        // cap is (2052 * 4 + 2) / 3 = 2736 characters.
        if (text.isEmpty() || text.length() > MAX_SHARE_CODE_LENGTH) {
            return ChromaResult.fail(ChromaError.BAD_SHARE_CODE, "length " + text.length());
        }
        byte[] raw;
        try {
            raw = Base64.getUrlDecoder().decode(text);
        } catch (IllegalArgumentException e) {
            return ChromaResult.fail(ChromaError.BAD_SHARE_CODE, "not base64");
        }
        // At least one scene byte plus the four CRC bytes.
        if (raw.length < 5) return ChromaResult.fail(ChromaError.BAD_SHARE_CODE, "too short");
        int n = raw.length - 4;
        // The CRC is checked before decoding, so a mistyped code reports BAD_CRC rather than a
        // format error.
        if (ByteBuffer.wrap(raw, n, 4).getInt() != crc(raw, n)) return ChromaResult.fail(ChromaError.BAD_CRC, "share code");
        byte[] bytes = Arrays.copyOf(raw, n);
        ChromaResult<Scene> scene = decode(bytes);
        return scene.isOk() ? ChromaResult.ok(bytes) : ChromaResult.fail(scene.error(), scene.detail());
    }

    private static int crc(byte[] bytes, int length) {
        CRC32 crc = new CRC32();
        crc.update(bytes, 0, length);
        // The cast keeps the low 32 bits, matching the putInt and getInt used for the stored
        // value.
        return (int) crc.getValue();
    }
}
