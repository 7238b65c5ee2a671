/*
 * Samples effect programs and keyframe timelines at fixed ticks and positions, then runs them
 * through FlashClamp, ReducedMotion and SceneAnimator. EffectProgram.colourAt takes the tick, then
 * x, y and z, then a long; Timeline.colourAt takes only a tick. FlashClamp.check returns a Verdict
 * that gives the first failing tick and, for a scene, the failing zone, with -1 when no zone
 * applies. SceneAnimator.fill writes an RGB value for each light from its zone's program, and -1
 * where a zone has none.
 */
package za.co.weldedor.nerodecor.chroma;

import static org.junit.jupiter.api.Assertions.*;
import static za.co.weldedor.nerodecor.chroma.ChromaColor.BLACK;
import static za.co.weldedor.nerodecor.chroma.ChromaColor.WHITE;

import java.util.List;
import java.util.function.UnaryOperator;

import org.junit.jupiter.api.Test;

/** Effects and timelines sampled at given ticks, the flash clamp, Reduced Motion and the animator. */
class EffectsTest {

    private static final ChromaColor RED = ChromaColor.of(255, 0, 0);
    private static final ChromaColor BLUE = ChromaColor.of(0, 0, 255);

    /**
     * The base is RED to BLUE with a 40-tick period and wavelength 8, and each test overrides only
     * the fields it checks.
     */
    private static EffectProgram fx(EffectType type, UnaryOperator<EffectParams.Builder> tweak) {
        return new EffectProgram(type, tweak.apply(EffectParams.builder()
            .primary(RED).secondary(BLUE).periodTicks(40).wavelength(8)).build());
    }

    /**
     * The zone is given channel 0.
     */
    private static ZoneAssignment zone(int zone, ZoneProgram program) {
        return new ZoneAssignment(zone, 0, program);
    }

    @Test
    void effectsSampledAtTicks() {
        EffectProgram pulse = fx(EffectType.PULSE, b -> b);
        // At tick 0 the pulse is the primary itself. At tick 20 the phase is 0.5, so the primary
        // keeps (1 - 0.5)² = 0.25 and the mix toward BLUE is 0.75.
        assertSame(RED, pulse.colourAt(0, 5, 5, 5, 1));
        assertEquals(OkLab.mix(RED, BLUE, 0.75), pulse.colourAt(20, 9, 9, 9, 1), "squared decay at half phase");
        // Negative ticks wrap into the period: -20 behaves like 20 in a 40-tick cycle.
        assertEquals(pulse.colourAt(20, 0, 0, 0, 1), pulse.colourAt(-20, 0, 0, 0, 1));

        EffectProgram breathe = fx(EffectType.BREATHE, b -> b);
        // Breathe reaches the secondary at half the period and is back at the primary after a full
        // period.
        assertSame(BLUE, breathe.colourAt(20, 0, 0, 0, 1));
        assertSame(RED, breathe.colourAt(40, 0, 0, 0, 1));

        EffectProgram chase = fx(EffectType.CHASE, b -> b);
        // Chase depends on x only. At x 0 it is the primary whatever y and z are; at x 4, half of
        // wavelength 8, it is an even mix; ten ticks later the mix has moved to 0.25.
        assertSame(RED, chase.colourAt(0, 0, 7, 7, 1));
        assertEquals(OkLab.mix(RED, BLUE, 0.5), chase.colourAt(0, 4, 0, 0, 1));
        assertEquals(OkLab.mix(RED, BLUE, 0.25), chase.colourAt(10, 4, 0, 0, 1), "moves along the axis");

        EffectProgram wave = fx(EffectType.AXIS_WAVE, b -> b.axis(EffectParams.AXIS_Y));
        // Along the Y axis, y 4 is half a wavelength and gives the secondary, y 0 gives the
        // primary, and x has no effect.
        assertSame(BLUE, wave.colourAt(0, 9, 4, 0, 1));
        assertSame(RED, wave.colourAt(0, 9, 0, 0, 1));

        EffectProgram ripple = fx(EffectType.RADIAL_RIPPLE, b -> b.wavelength(10));
        // Ripple uses the distance from the origin: (3, 4, 0) is 5 away, half of wavelength 10, so
        // it gives the secondary.
        assertSame(BLUE, ripple.colourAt(0, 3, 4, 0, 1));
        assertSame(RED, ripple.colourAt(0, 0, 0, 0, 1));

        EffectProgram rainbow = fx(EffectType.RAINBOW, b -> b.primary(RED.withBrightness(6)));
        // At half the period the hue is 0.5, which is cyan, and the primary's brightness 6 is
        // kept.
        assertEquals(ChromaColor.of(0, 255, 255, 6), rainbow.colourAt(20, 0, 0, 0, 1));

        // Density 255 always gives the secondary and density 0 always gives the primary.
        assertSame(BLUE, fx(EffectType.SPARKLE, b -> b.density(255)).colourAt(3, 1, 2, 3, 99));
        assertSame(RED, fx(EffectType.SPARKLE, b -> b.density(0)).colourAt(3, 1, 2, 3, 99));

        // With daylight 0 the sky mirror returns the primary unchanged.
        assertEquals(RED, fx(EffectType.SKY_MIRROR, b -> b.daylight(0)).colourAt(0, 0, 0, 0, 1));
        assertEquals(ChromaColor.of(120, 167, 255), fx(EffectType.SKY_MIRROR, b -> b).colourAt(0, 0, 0, 0, 1));

        // Pulse and breathe ignore position, while chase does not.
        assertTrue(pulse.positionIndependent());
        assertTrue(breathe.positionIndependent());
        assertFalse(chase.positionIndependent());
    }

    @Test
    void effectParamsRefuseOutOfRange() {
        // Each tweak breaks one bound: period 1..65535, amplitude up to 255, density not negative,
        // axis below 3, wavelength at least 1, daylight up to 15, and a non-null primary.
        List<UnaryOperator<EffectParams.Builder>> bad = List.of(b -> b.periodTicks(0), b -> b.periodTicks(65536),
            b -> b.amplitude(256), b -> b.density(-1), b -> b.axis(3), b -> b.wavelength(0), b -> b.daylight(16),
            b -> b.primary(null));
        for (UnaryOperator<EffectParams.Builder> tweak : bad) {
            assertThrows(IllegalArgumentException.class, () -> tweak.apply(EffectParams.builder()).build());
        }
    }

    @Test
    void timelineEasesBetweenKeysAndWrapsWhenLooping() {
        // Keys at ticks 5 and 15 in a 20-tick timeline; the span from 15 back round to 5 is 10
        // ticks long.
        List<Keyframe> keys = List.of(new Keyframe(5, RED, Easing.LINEAR), new Keyframe(15, BLUE, Easing.EASE_IN));
        Timeline loop = new Timeline(keys, 20, true);
        assertEquals(RED, loop.colourAt(5));
        // Tick 10 is halfway, and BLUE's EASE_IN turns 0.5 into 0.25.
        assertEquals(OkLab.mix(RED, BLUE, 0.25), loop.colourAt(10), "the target key's easing applies");
        assertEquals(BLUE, loop.colourAt(15));
        // When looping, tick 0 is the same as tick 20, 5 of the 10 ticks from BLUE back to RED,
        // which gives 0.5; tick 18 is 3 ticks in, which gives 0.3 with RED's linear easing.
        assertEquals(OkLab.mix(BLUE, RED, 0.5), loop.colourAt(0), "wrap blend before the first key");
        assertEquals(OkLab.mix(BLUE, RED, 0.5), loop.colourAt(20));
        assertEquals(OkLab.mix(BLUE, RED, 0.5), loop.colourAt(-20));
        assertEquals(OkLab.mix(BLUE, RED, 0.3), loop.colourAt(18));

        Timeline once = new Timeline(keys, 20, false);
        // Without looping, the first key holds before it starts and the last key holds after it
        // ends.
        assertEquals(RED, once.colourAt(0));
        assertEquals(RED, once.colourAt(-5));
        assertEquals(BLUE, once.colourAt(30));

        // STEP keeps the previous key's colour until the target tick is reached.
        Timeline step = new Timeline(List.of(new Keyframe(0, RED, Easing.LINEAR), new Keyframe(10, BLUE, Easing.STEP)), 10, false);
        assertEquals(RED, step.colourAt(9));
        assertEquals(BLUE, step.colourAt(10));
        // EASE_OUT gives 1 - (1 - 0.5)² = 0.75, EASE_IN_OUT gives 3(0.25)² - 2(0.25)³ = 0.15625,
        // and LINEAR clamps 2 to 1.
        assertEquals(0.75, Easing.EASE_OUT.apply(0.5));
        assertEquals(0.15625, Easing.EASE_IN_OUT.apply(0.25));
        assertEquals(1.0, Easing.LINEAR.apply(2));

        Keyframe k0 = new Keyframe(0, RED, Easing.LINEAR);
        // validate returns a non-null message for each broken rule, while the constructors throw
        // for bad input.
        assertNotNull(Timeline.validate(List.of(), 10));
        assertNotNull(Timeline.validate(java.util.Collections.nCopies(33, k0), 10));
        assertNotNull(Timeline.validate(List.of(k0), 0));
        assertNotNull(Timeline.validate(List.of(k0), 65536));
        assertNotNull(Timeline.validate(List.of(k0, new Keyframe(11, RED, Easing.LINEAR)), 10), "key past the end");
        assertNotNull(Timeline.validate(List.of(k0, k0), 10), "ticks must increase");
        assertThrows(IllegalArgumentException.class, () -> new Timeline(List.of(), 10, true));
        assertThrows(IllegalArgumentException.class, () -> new Keyframe(-1, RED, Easing.LINEAR));
    }

    @Test
    void flashClampRefusesStrobeAndPassesSlowFade() {
        // White on ticks 0-1, black on 2-3: a 5 Hz strobe; the 7th reversal (tick 14) is within a second of the 1st (tick 2).
        Timeline strobe = new Timeline(List.of(new Keyframe(0, WHITE, Easing.STEP), new Keyframe(2, BLACK, Easing.STEP)), 4, true);
        // The strobe fails at tick 14, and zone is -1 because a lone timeline has no zone.
        FlashClamp.Verdict v = FlashClamp.check(strobe, 9L);
        assertFalse(v.passed());
        assertEquals(14, v.tick());
        assertEquals(-1, v.zone());

        EffectProgram slowFade = new EffectProgram(EffectType.BREATHE,
            EffectParams.builder().primary(BLACK).secondary(WHITE).periodTicks(40).build());
        assertTrue(FlashClamp.check(slowFade, 9L).passed());

        // Inside a scene the same strobe fails at the same tick and reports its zone, 3.
        FlashClamp.Verdict sv = FlashClamp.check(new Scene("Strobe", List.of(zone(0, slowFade), zone(3, strobe))), 9L);
        assertFalse(sv.passed());
        assertEquals(3, sv.zone(), "the failing zone is named");
        assertEquals(14, sv.tick());

        EffectProgram slowChase = fx(EffectType.CHASE, b -> b.primary(BLACK).secondary(WHITE));
        assertTrue(FlashClamp.check(new Scene("Calm", List.of(zone(0, slowFade), zone(1, slowChase))), 9L).passed(),
            "zones checked together");

        // Luminance counts emitted light: a strobe at brightness 1 stays under the 0.10 step.
        Timeline dim = new Timeline(List.of(new Keyframe(0, WHITE.withBrightness(1), Easing.STEP),
            new Keyframe(2, BLACK, Easing.STEP)), 4, true);
        assertTrue(FlashClamp.check(dim, 9L).passed());
    }

    @Test
    void reducedMotionCalmsEffectsOnly() {
        // A 4-tick breathe from black to white fails the clamp before it is calmed.
        EffectProgram fast = new EffectProgram(EffectType.BREATHE,
            EffectParams.builder().primary(BLACK).secondary(WHITE).periodTicks(4).density(31).build());
        assertFalse(FlashClamp.check(fast, 1L).passed());
        EffectProgram calm = (EffectProgram) ReducedMotion.calmer(fast);
        // 4 × 4 = 16 is raised to the 40-tick floor.
        assertEquals(40, calm.params().periodTicks(), "period x4, at least 40");
        assertEquals(128, calm.params().amplitude());
        assertEquals(16, calm.params().density());
        // The colours themselves are left as they were.
        assertEquals(BLACK, calm.params().primary());
        assertTrue(FlashClamp.check(calm, 1L).passed());

        // 100 × 4 = 400, and 20000 × 4 = 80000 is capped at 65535.
        assertEquals(400, ReducedMotion.calmer(EffectParams.builder().periodTicks(100).build()).periodTicks());
        assertEquals(65535, ReducedMotion.calmer(EffectParams.builder().periodTicks(20000).build()).periodTicks());
        Timeline tl = new Timeline(List.of(new Keyframe(0, RED, Easing.LINEAR)), 10, true);
        // A timeline comes back as the same object, unchanged.
        assertSame(tl, ReducedMotion.calmer(tl));
    }

    @Test
    void sceneAnimatorColoursEachLight() {
        EffectProgram warm = fx(EffectType.PULSE, b -> b.primary(ChromaColor.of(200, 100, 50)));
        EffectProgram wave = fx(EffectType.AXIS_WAVE, b -> b.primary(BLACK).secondary(WHITE));
        EffectProgram dim = fx(EffectType.PULSE, b -> b.primary(ChromaColor.of(100, 100, 100, 0)));
        // The zones are listed out of order as 2, 0, 1.
        Scene scene = new Scene("Show", List.of(zone(2, dim), zone(0, warm), zone(1, wave)));
        int[] rel = {RelativePos.pack(0, 0, 0), RelativePos.pack(-4, 0, 0), RelativePos.pack(0, 5, 0),
            RelativePos.pack(-4, 1, 2), RelativePos.pack(3, 3, 3)};
        int[] zones = {0, 1, 1, 2, 5};
        int[] out = new int[5];
        SceneAnimator anim = new SceneAnimator(scene, false);
        // Arguments are tick 0 and the long 1, then 5 lights at gain 1.0. Light 0 is the pulse's
        // primary, and light 3 is dim's 100 reduced to 0x14 = 20.
        anim.fill(0, 1L, rel, zones, 5, 1.0, out);
        // Brightness 0 keeps a fifth of the colour; zone 5 has no program.
        assertArrayEquals(new int[] {0xC86432, 0xFFFFFF, 0x000000, 0x141414, -1}, out);
        // Only the first light is filled. 0xC8 × 1.5 = 300 clamps to 0xFF, 0x64 becomes 0x96 and
        // 0x32 becomes 0x4B.
        anim.fill(0, 1L, rel, zones, 1, 1.5, out);
        assertEquals(0xFF964B, out[0], "music gain, clamped per channel");

        // With the flag true, zone 1 is sampled through the calmed wave program, which no longer
        // reaches full white at x 4.
        ChromaColor calm = new SceneAnimator(scene, true).colourAt(1, 0, 4, 0, 0, 1L);
        assertEquals(ReducedMotion.calmer(wave).colourAt(0, 4, 0, 0, 1L), calm);
        assertNotEquals(WHITE, calm);

        assertEquals(0xC86432, SceneAnimator.dominantRgb(scene), "a tie goes to the lowest zone");
        Timeline blueKeys = new Timeline(List.of(new Keyframe(0, BLUE, Easing.LINEAR)), 10, true);
        // Zone 0 starts with RED while zones 1 and 2 both start with BLUE, and BLUE is returned.
        assertEquals(0x0000FF, SceneAnimator.dominantRgb(new Scene("B",
            List.of(zone(0, fx(EffectType.PULSE, b -> b)), zone(1, blueKeys), zone(2, fx(EffectType.PULSE, b -> b.primary(BLUE)))))));
        // A scene with no zones gives white.
        assertEquals(0xFFFFFF, SceneAnimator.dominantRgb(new Scene("Empty", List.of())));
    }
}
