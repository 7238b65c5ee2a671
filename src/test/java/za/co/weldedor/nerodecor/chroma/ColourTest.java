/*
 * Checks ChromaPalette's index rules and packed round trip, ChromaColor's hex parsing, clamping,
 * packing and HSV conversion, and then OkLab mixing and ChromaGradient sampling. A packed colour
 * holds the brightness in the byte above the 24-bit RGB, so of(1, 2, 3, 7) packs to 0x07010203.
 * Colours made without a brightness get 15. Packed forms with any bit above 0x0FFFFFFF are
 * invalid.
 */
package za.co.weldedor.nerodecor.chroma;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Palette rules, colour forms, OkLab mixing and gradients. */
class ColourTest {

    private static final ChromaColor RED = ChromaColor.of(255, 0, 0);
    private static final ChromaColor GREEN = ChromaColor.of(0, 255, 0);
    private static final ChromaColor BLUE = ChromaColor.of(0, 0, 255);

    @Test
    void paletteKeepsStableIndicesWithoutGaps() {
        // A palette index can only be set at the current size, which appends, or below it, which
        // rewrites.
        ChromaPalette p = new ChromaPalette();
        ChromaColor dimRed = RED.withBrightness(4);
        // On an empty palette only index 0 is allowed, so index 1 would leave a gap.
        assertFalse(p.set(1, RED), "a gap is refused");
        assertTrue(p.set(0, RED));
        assertTrue(p.set(1, dimRed));
        // indexOf compares whole colours, brightness included, so RED and dimRed stay separate
        // entries.
        assertEquals(1, p.indexOf(dimRed), "brightness tells entries apart");
        assertTrue(p.set(0, BLUE), "rewrite keeps the index");
        assertEquals(2, p.size());
        // A negative index or a null colour returns false rather than throwing, while get past the
        // end throws.
        assertFalse(p.set(-1, RED));
        assertFalse(p.set(2, null));
        assertThrows(IndexOutOfBoundsException.class, () -> p.get(2));

        int[] packed = p.toPacked();
        // Index 0 was rewritten to BLUE at brightness 15, which gives 0x0F0000FF, and index 1 is
        // dimRed at brightness 4, which gives 0x04FF0000.
        assertArrayEquals(new int[] {0x0F0000FF, 0x04FF0000}, packed);
        ChromaPalette back = ChromaPalette.fromPacked(packed);
        assertEquals(2, back.size());
        assertEquals(BLUE, back.get(0));
        assertEquals(dimRed, back.get(1));
    }

    @Test
    void paletteCapsAt256AndRefusesBadPackedForms() {
        ChromaPalette p = new ChromaPalette();
        // Indices 0 to 255 fill the palette; once it is full, appending index 256 fails but
        // rewriting index 255 still works.
        for (int i = 0; i < 256; i++) assertTrue(p.set(i, ChromaColor.of(i, 0, 0)));
        assertTrue(p.isFull());
        assertFalse(p.set(256, RED));
        assertTrue(p.set(255, RED));
        assertEquals(256, ChromaPalette.fromPacked(p.toPacked()).size());
        // fromPacked returns null, not an exception, for more than 256 entries, a null array, or
        // an entry whose brightness field is over 15.
        assertNull(ChromaPalette.fromPacked(new int[257]));
        assertNull(ChromaPalette.fromPacked(null));
        assertNull(ChromaPalette.fromPacked(new int[] {0x0F000000, 0x10FF0000}), "reserved bits set");
    }

    @Test
    void colourParsesHexAndPacksBrightness() {
        // Lowercase digits and a leading '#' are accepted, the parsed colour gets brightness 15,
        // and toHex writes uppercase digits after '#'.
        ChromaColor orange = ChromaColor.parseHex("#ff8000").orElseThrow();
        assertEquals(0xFF8000, orange.rgb());
        assertEquals(15, orange.brightness());
        assertEquals("#FF8000", orange.toHex());
        // Surrounding whitespace is ignored and the '#' is optional.
        assertEquals(orange, ChromaColor.parseHex("  FF8000 ").orElseThrow());
        // Too few or too many digits, a non-hex digit, an empty string or null all give an empty
        // Optional.
        for (String bad : new String[] {"#fff", "#ff80zz", "#ff80001", "", null}) {
            assertTrue(ChromaColor.parseHex(bad).isEmpty(), String.valueOf(bad));
        }

        // Channels clamp to 0..255 and brightness to 0..15, so 300 becomes 0xFF, -5 becomes 0x00
        // and 20 becomes 15.
        ChromaColor clamped = ChromaColor.of(300, -5, 18, 20);
        assertEquals(0xFF0012, clamped.rgb());
        assertEquals(15, clamped.brightness());
        assertEquals(0, RED.withBrightness(-1).brightness());

        assertEquals(0x07010203, ChromaColor.of(1, 2, 3, 7).packed());
        assertEquals(ChromaColor.of(1, 2, 3, 7), ChromaColor.fromPacked(0x07010203));
        assertTrue(ChromaColor.isValidPacked(0x0FFFFFFF));
        assertFalse(ChromaColor.isValidPacked(0x10000000));
    }

    @Test
    void hsvWheelRoundTrips() {
        // Hue is a fraction of a full turn: 0 is red, 2/3 is blue, and 0.25 gives 0x80FF00.
        assertEquals(RED, ChromaColor.fromHsv(0, 1, 1, 15));
        assertEquals(BLUE, ChromaColor.fromHsv(2 / 3.0, 1, 1, 15));
        ChromaColor lime = ChromaColor.of(0x80, 0xFF, 0, 9);
        assertEquals(lime, ChromaColor.fromHsv(0.25, 1, 1, 9));
        // Hue is taken modulo 1, so 1.25 and -0.75 both act as 0.25.
        assertEquals(lime, ChromaColor.fromHsv(1.25, 1, 1, 9), "hue wraps");
        assertEquals(lime, ChromaColor.fromHsv(-0.75, 1, 1, 9));
        // With saturation 0 every channel equals the value, and 0.5 of 255 rounds up to 0x80.
        assertEquals(0x808080, ChromaColor.fromHsv(0.3, 0, 0.5, 15).rgb(), "no saturation is grey");

        // toHsv returns {hue, saturation, value}; blue's hue is 4/6, which is 2/3.
        assertArrayEquals(new double[] {4 / 6.0, 1, 1}, BLUE.toHsv(), 1e-12);
        // Black must give exact zeros, so a colour with no chroma gets hue 0 and not NaN.
        assertArrayEquals(new double[] {0, 0, 0}, ChromaColor.BLACK.toHsv(), 0);
        // Converting to HSV and back has to reproduce each 8-bit channel exactly.
        for (int rgb : new int[] {0x3366CC, 0xFF0080, 0x123456, 0xFFFFFF}) {
            ChromaColor c = ChromaColor.ofRgb(rgb, 15);
            double[] hsv = c.toHsv();
            assertEquals(c, ChromaColor.fromHsv(hsv[0], hsv[1], hsv[2], 15));
        }
    }

    @Test
    void okLabMixIsPerceptual() {
        // assertSame shows that at t 0 or below, and at t 1 or above (1.5 here), mix returns the
        // end colour object itself.
        assertSame(RED, OkLab.mix(RED, BLUE, 0));
        assertSame(BLUE, OkLab.mix(RED, BLUE, 1.5));
        // The perceptual middle of black and white is darker than the sRGB middle 0x808080.
        assertEquals(0x636363, OkLab.mix(ChromaColor.BLACK, ChromaColor.WHITE, 0.5).rgb());
        // Brightness is mixed linearly: 15 and 1 at t 0.5 give 8.
        assertEquals(8, OkLab.mix(ChromaColor.of(0, 0, 0, 15), ChromaColor.of(9, 9, 9, 1), 0.5).brightness());
        ChromaColor c = ChromaColor.ofRgb(0x3366CC, 6);
        // fromColor returns {L, a, b}, and toColor needs the brightness passed back in separately.
        double[] lab = OkLab.fromColor(c);
        assertEquals(c, OkLab.toColor(lab[0], lab[1], lab[2], 6));
        // This overload takes Lab arrays with a brightness for each end; t 2.0 clamps to 1, which
        // gives the second colour.
        assertEquals(c, OkLab.mix(OkLab.fromColor(RED), 6, lab, 6, 2.0), "t is clamped");
    }

    @Test
    void gradientSamplesStopsInOkLab() {
        // even spaces three stops at 0, 0.5 and 1.
        ChromaGradient g = ChromaGradient.even(List.of(RED, GREEN, BLUE));
        // Samples outside [0, 1] return the end stop objects themselves.
        assertSame(RED, g.sample(-1));
        assertSame(BLUE, g.sample(2));
        assertEquals(GREEN, g.sample(0.5));
        // 0.25 lies halfway between the first two stops, so it is their OkLab mix at 0.5.
        assertEquals(OkLab.mix(RED, GREEN, 0.5), g.sample(0.25));
        // Brightness 15 and 3 meet at 9 in the middle.
        assertEquals(9, ChromaGradient.even(List.of(ChromaColor.WHITE, ChromaColor.WHITE.withBrightness(3)))
            .sample(0.5).brightness());

        // Two stops share position 0.5; just below it the red pair applies, and at 0.5 the later
        // stop wins.
        ChromaGradient edge = ChromaGradient.of(new double[] {0, 0.5, 0.5, 1}, List.of(RED, RED, BLUE, BLUE));
        assertEquals(RED, edge.sample(0.49));
        assertEquals(BLUE, edge.sample(0.5), "stops at one position make a hard edge");

        // A gradient needs between 2 and 16 stops, none of them null.
        assertThrows(IllegalArgumentException.class, () -> ChromaGradient.even(List.of(RED)));
        assertThrows(IllegalArgumentException.class, () -> ChromaGradient.even(Collections.nCopies(17, RED)));
        assertThrows(IllegalArgumentException.class, () -> ChromaGradient.even(Arrays.asList(RED, null)));
        // Positions must not decrease, must lie within [0, 1] and must not be NaN.
        for (double[] pos : new double[][] {{0.5, 0.2}, {0, 1.5}, {-0.1, 1}, {Double.NaN, 1}}) {
            assertThrows(IllegalArgumentException.class, () -> ChromaGradient.of(pos, List.of(RED, BLUE)));
        }
    }
}
