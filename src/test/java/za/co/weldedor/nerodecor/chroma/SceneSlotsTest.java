/*
 * Checks SceneSlots, a bank of scene slots with one active slot, a start tick and a trigger that
 * picks a slot by hand, by redstone level or by the time of day. desiredSlot takes a signal level
 * and a day time and gives the slot the trigger wants, or -1 if none. Activation moves a revision
 * counter. The bank is saved as slot codes plus plain fields, and restore rebuilds it while
 * dropping damaged slots, an active slot that is now empty and unknown trigger ids.
 */
package za.co.weldedor.nerodecor.chroma;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class SceneSlotsTest {

    private static Scene scene(String name) {
        return new Scene(name, List.of(new ZoneAssignment(0, 0,
            new EffectProgram(EffectType.PULSE, EffectParams.builder().build()))));
    }

    @Test
    void redstoneLevelPicksItsSlot() {
        SceneSlots slots = new SceneSlots();
        slots.set(2, scene("Alarm"), true);
        // One entry for each redstone level, 0 to 15.
        int[] map = new int[16];
        Arrays.fill(map, -1);
        map[5] = 2;
        map[9] = 4; // an empty slot plays nothing
        map[15] = 100; // not a slot: stored as -1
        slots.setRedstoneMap(map);
        assertEquals(-1, slots.desiredSlot(5, 0L), "manual wants only the active slot");
        slots.setTrigger(SceneSlots.Trigger.REDSTONE);
        // Level 5 maps to slot 2, which holds a scene; level 0 maps to nothing.
        assertEquals(2, slots.desiredSlot(5, 0L));
        assertEquals(-1, slots.desiredSlot(0, 0L));
        assertEquals(-1, slots.desiredSlot(9, 0L));
        assertEquals(-1, slots.redstoneMap()[15]);
        // Level 99 is read as 15, whose entry was stored as -1.
        assertEquals(-1, slots.desiredSlot(99, 0L), "signals above 15 read as 15");
    }

    @Test
    void daylightBandPicksItsSlot() {
        SceneSlots slots = new SceneSlots();
        slots.set(1, scene("Night"), true);
        slots.set(6, scene("Day"), true);
        slots.setTrigger(SceneSlots.Trigger.DAYLIGHT);
        // Four entries for bands of the day.
        slots.setDaylightMap(new int[] {-1, 6, -1, 1});
        assertEquals(6, slots.desiredSlot(0, 6000L));
        assertEquals(1, slots.desiredSlot(0, 18000L));
        // 24000 × 5 + 13000 reduces to 13000, which lands in the same band as 18000.
        assertEquals(1, slots.desiredSlot(0, 24000L * 5 + 13000L), "day time wraps every 24000 ticks");
        assertEquals(-1, slots.desiredSlot(0, 23500L), "dawn maps to nothing");
    }

    @Test
    void activationRulesMoveTheRevision() {
        SceneSlots slots = new SceneSlots();
        // Slot 3 is empty, so it cannot be activated.
        assertFalse(slots.activate(3, 10L), "an empty slot cannot play");
        slots.set(3, scene("A"), false);
        int rev = slots.revision();
        assertTrue(slots.activate(3, 10L));
        // Activating the slot that is already active returns false and keeps start tick 10.
        assertFalse(slots.activate(3, 20L));
        assertEquals(10L, slots.startTick());
        assertTrue(slots.revision() > rev);
        slots.set(3, scene("B"), true);
        assertEquals(-1, slots.active(), "replacing the playing slot stops it");
        assertNull(slots.scene(-1));
        // Index -1 and index 8 both give null.
        assertNull(slots.scene(8));
        assertFalse(slots.clampPassed(-1));
    }

    @Test
    void bankSurvivesPersistence() {
        SceneSlots slots = new SceneSlots();
        // A new bank counts as default.
        assertTrue(slots.isDefault());
        slots.set(0, scene("First"), true);
        slots.set(7, SceneCodecTest.sample(), true);
        slots.activate(7, 1234L);
        slots.setTrigger(SceneSlots.Trigger.DAYLIGHT);
        slots.setDaylightMap(new int[] {0, 7, -1, -1});
        assertFalse(slots.isDefault());

        // restore takes the slot codes, active slot, start tick, trigger id and both maps.
        SceneSlots back = SceneSlots.restore(slots.slotCodes(), slots.active(), slots.startTick(),
            slots.trigger().id(), slots.redstoneMap(), slots.daylightMap());
        for (int i = 0; i < SceneSlots.SLOTS; i++) assertEquals(slots.scene(i), back.scene(i));
        assertEquals(7, back.active());
        assertEquals(1234L, back.startTick());
        assertEquals(SceneSlots.Trigger.DAYLIGHT, back.trigger());
        assertArrayEquals(slots.daylightMap(), back.daylightMap());
        assertEquals(slots.slotCodes(), back.slotCodes());

        // A damaged slot comes back empty, and an active slot that no longer holds a scene is dropped.
        List<String> codes = new ArrayList<>(slots.slotCodes());
        codes.set(7, "garbage");
        // An unknown trigger id falls back to MANUAL, and empty map arrays are accepted.
        SceneSlots damaged = SceneSlots.restore(codes, 7, 1234L, "no-such-trigger", new int[0], new int[0]);
        assertNull(damaged.scene(7));
        assertEquals(slots.scene(0), damaged.scene(0));
        assertEquals(-1, damaged.active());
        assertEquals(SceneSlots.Trigger.MANUAL, damaged.trigger());
        // An empty code list with no active slot and the manual trigger gives a default bank.
        assertTrue(SceneSlots.restore(List.of(), -1, 0L, "manual", new int[0], new int[0]).isDefault());
    }
}
