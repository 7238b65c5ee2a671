/*
 * Checks the binary scene format through SceneCodec and SceneChipCodec, which must give equal
 * scenes, equal bytes and the same share code. A share code is text that may be padded with
 * whitespace; damage inside it shows as BAD_CRC, and input that is not a code at all or is too
 * long shows as BAD_SHARE_CODE. Damaged binary input is refused by patching single bytes of a good
 * encoding and expecting a particular ChromaError for each. Size limits are enforced both when
 * encoding a scene and when decoding bytes.
 */
package za.co.weldedor.nerodecor.chroma;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class SceneCodecTest {

    /**
     * The sample pushes fields to their limits: period 65535, amplitude 0, wavelength 255, a sky
     * at brightness 0, a non-ASCII name, both program kinds and zones listed out of order.
     * SceneSlotsTest uses it too.
     */
    static Scene sample() {
        EffectParams p = EffectParams.builder().primary(ChromaColor.of(10, 200, 30, 9)).secondary(ChromaColor.of(1, 2, 3))
            .periodTicks(65535).amplitude(0).axis(EffectParams.AXIS_Z).wavelength(255).density(7)
            .sky(ChromaColor.of(5, 6, 7, 0)).daylight(3).build();
        Timeline t = new Timeline(List.of(new Keyframe(0, ChromaColor.WHITE, Easing.STEP),
            new Keyframe(40, ChromaColor.of(255, 0, 128, 4), Easing.EASE_IN_OUT)), 80, true);
        return new Scene("Neon Dusk é", List.of(new ZoneAssignment(3, 15, t), new ZoneAssignment(0, 2, new EffectProgram(EffectType.SKY_MIRROR, p))));
    }

    @Test
    void scenesAndShareCodesRoundTripInOneFormat() {
        Scene s = sample();
        byte[] bytes = SceneCodec.encode(s).value();
        assertEquals(s, SceneCodec.decode(bytes).value());
        assertEquals(s, SceneChipCodec.decode(SceneChipCodec.encode(s).value()).value());

        String code = SceneCodec.toShareCode(s).value();
        assertEquals(code, SceneChipCodec.toShareCode(bytes).value(), "a slot's bytes and its scene give one code");
        // Surrounding whitespace in a code is ignored.
        assertArrayEquals(bytes, SceneChipCodec.fromShareCode("  " + code + "\n").value());
        assertTrue(code.length() <= SceneCodec.MAX_SHARE_CODE_LENGTH);
    }

    @Test
    void garbageIsRefusedWithItsCode() {
        byte[] good = SceneCodec.encode(sample()).value();
        // Byte 0 belongs to the magic, and byte 2 set to 9 is an unknown version.
        assertEquals(ChromaError.BAD_MAGIC, SceneCodec.decode(patch(good, 0, 'X')).error());
        assertEquals(ChromaError.UNSUPPORTED_VERSION, SceneCodec.decode(patch(good, 2, 9)).error());
        for (int len = 0; len < good.length; len++) {
            assertEquals(ChromaError.TRUNCATED, SceneCodec.decode(Arrays.copyOf(good, len)).error(), "prefix " + len);
        }
        assertEquals(ChromaError.TRAILING_DATA, SceneCodec.decode(Arrays.copyOf(good, good.length + 1)).error());
        // Byte 4 is the name's first letter; a control character is never written by the encoder.
        assertEquals(ChromaError.BAD_NAME, SceneCodec.decode(patch(good, 4, 7)).error());
        // "é" takes two bytes in UTF-8, so the 11-character name uses 12 bytes and nameEnd is 16.
        int nameEnd = 4 + "Neon Dusk é".getBytes(StandardCharsets.UTF_8).length;
        // The first zone (0) is the effect; its type byte follows zone, channel and kind.
        assertEquals(ChromaError.OUT_OF_RANGE, SceneCodec.decode(patch(good, nameEnd + 4, 99)).error());
        // Zone numbers stop at 31.
        assertEquals(ChromaError.OUT_OF_RANGE, SceneCodec.decode(patch(good, nameEnd + 1, 32)).error(), "zone 32");

        String code = SceneCodec.toShareCode(sample()).value();
        int mid = code.length() / 2;
        // Changing one character keeps the text a valid code, so only the checksum catches it.
        String flipped = code.substring(0, mid) + (code.charAt(mid) == 'A' ? 'B' : 'A') + code.substring(mid + 1);
        assertEquals(ChromaError.BAD_CRC, SceneChipCodec.fromShareCode(flipped).error());
        assertEquals(ChromaError.BAD_SHARE_CODE, SceneChipCodec.fromShareCode("not a code!").error());
        assertEquals(ChromaError.BAD_SHARE_CODE, SceneChipCodec.fromShareCode("x".repeat(SceneCodec.MAX_SHARE_CODE_LENGTH + 1)).error());
        // Empty slot bytes are refused rather than turned into a code.
        assertFalse(SceneChipCodec.toShareCode(new byte[0]).isOk(), "an empty slot has no share code");
    }

    @Test
    void scenesOverTheStoredLimitAreRefused() {
        // 32 zones of 32 keys each exceed the stored limit.
        List<ZoneAssignment> zones = new ArrayList<>();
        for (int z = 0; z < 32; z++) {
            List<Keyframe> keys = new ArrayList<>();
            for (int k = 0; k < 32; k++) keys.add(new Keyframe(k, ChromaColor.of(k, z, 0), Easing.LINEAR));
            zones.add(new ZoneAssignment(z, 0, new Timeline(keys, 100, false)));
        }
        assertEquals(ChromaError.OVERSIZED, SceneCodec.encode(new Scene("big", zones)).error());
        // An all-zero buffer one byte over MAX_BYTES reports OVERSIZED, not BAD_MAGIC, so the
        // length is checked first.
        assertEquals(ChromaError.OVERSIZED, SceneCodec.decode(new byte[SceneCodec.MAX_BYTES + 1]).error());

        // The largest scene that still fits gives a code the share box can hold.
        while (!SceneCodec.encode(new Scene("big", zones)).isOk()) zones.remove(zones.size() - 1);
        Scene fits = new Scene("big", zones);
        assertTrue(SceneCodec.toShareCode(fits).value().length() <= SceneCodec.MAX_SHARE_CODE_LENGTH);
        assertEquals(fits, SceneCodec.decode(SceneChipCodec.fromShareCode(SceneCodec.toShareCode(fits).value()).value()).value());
    }

    /**
     * Copies the bytes and overwrites one of them, leaving the input untouched.
     */
    private static byte[] patch(byte[] bytes, int at, int value) {
        byte[] out = bytes.clone();
        out[at] = (byte) value;
        return out;
    }
}
