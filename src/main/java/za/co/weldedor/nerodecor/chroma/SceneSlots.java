package za.co.weldedor.nerodecor.chroma;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * A hub network's bank of eight scene slots: which one plays, since when, and what picks it.
 *
 * <p>Under {@link Trigger#MANUAL} only explicit plays change the active slot. Under
 * {@link Trigger#REDSTONE} the hub's redstone signal (0 to 15) indexes a 16-entry map, and under
 * {@link Trigger#DAYLIGHT} the {@link DaylightBand} of the day time indexes a per-band map; map
 * entries are slots, or -1 for nothing. {@link #revision()} changes on every change a client can
 * see, so the sync layer knows when to resend.
 */
public final class SceneSlots {

    public static final int SLOTS = 8;
    private static final int REDSTONE_LEVELS = 16;

    /** What chooses the active slot. Ids are persisted and ordinals go on the wire. */
    public enum Trigger {
        /**
         * Ordinals go on the wire, so reordering these constants breaks clients that are not
         * updated with them.
         */
        MANUAL, REDSTONE, DAYLIGHT;

        public String id() {
            return name().toLowerCase(Locale.ROOT);
        }

        /** Unknown ids read as MANUAL, so a damaged save only stops automatic switching. */
        static Trigger byId(String id) {
            for (Trigger t : values()) {
                if (t.id().equals(id)) return t;
            }
            return MANUAL;
        }
    }

    /** Four parts of the 24000-tick day: dawn from 23000, day from 1000, dusk from 12000, night from 13000. */
    public enum DaylightBand {
        DAWN, DAY, DUSK, NIGHT;

        public static DaylightBand of(long dayTime) {
            // floorMod keeps negative day times in the range 0 to 23999.
            long t = Math.floorMod(dayTime, 24000L);
            // Dawn wraps past midnight: both 23500 and 500 are DAWN.
            if (t < 1000 || t >= 23000) return DAWN;
            if (t < 12000) return DAY;
            return t < 13000 ? DUSK : NIGHT;
        }
    }

    private final Scene[] scenes = new Scene[SLOTS];
    /** Cached flash-check passes; a cache, not state, so it does not move the revision. */
    private final boolean[] clampPassed = new boolean[SLOTS];
    private final int[] redstoneMap = blankMap(REDSTONE_LEVELS);
    private final int[] daylightMap = blankMap(DaylightBand.values().length);
    /**
     * -1 means nothing plays, and startTick is then 0.
     */
    private int active = -1;
    private long startTick;
    private Trigger trigger = Trigger.MANUAL;
    private int revision;

    public static boolean isSlot(int slot) {
        return slot >= 0 && slot < SLOTS;
    }

    /** Rebuilds a saved bank; slots that fail to decode come back empty, and bad maps as blank. */
    public static SceneSlots restore(List<String> slots, int active, long start, String trigger,
                                     int[] redstone, int[] daylight) {
        SceneSlots s = new SceneSlots();
        // Saved entries past the eighth are ignored. A shorter list leaves the remaining slots
        // empty.
        for (int i = 0; i < Math.min(SLOTS, slots.size()); i++) {
            ChromaResult<byte[]> bytes = SceneCodec.fromShareCode(slots.get(i));
            // fromShareCode has already decoded these bytes successfully, so this decode yields a
            // scene.
            if (bytes.isOk()) s.scenes[i] = SceneCodec.decode(bytes.value()).value();
        }
        // The active slot is restored only when its scene decoded; otherwise nothing plays.
        if (s.scene(active) != null) {
            s.active = active;
            s.startTick = start;
        }
        s.trigger = Trigger.byId(trigger);
        // Maps of the wrong length are skipped and stay blank, because the setters would throw on
        // them.
        if (redstone.length == REDSTONE_LEVELS) s.setRedstoneMap(redstone);
        if (daylight.length == s.daylightMap.length) s.setDaylightMap(daylight);
        // The setters above bumped the revision, so a restored bank starts again at 0. Flash-check
        // passes are not saved, so every restored slot starts unpassed.
        s.revision = 0;
        return s;
    }

    /** One share code per slot, "" for an empty one. */
    public List<String> slotCodes() {
        List<String> out = new ArrayList<>(SLOTS);
        for (Scene scene : scenes) {
            ChromaResult<String> code = scene == null ? null : SceneCodec.toShareCode(scene);
            // Both empty slots and scenes that fail to encode are saved as "".
            out.add(code != null && code.isOk() ? code.value() : "");
        }
        return out;
    }

    /** True while there is nothing worth saving. */
    public boolean isDefault() {
        return filled() == 0 && active == -1 && trigger == Trigger.MANUAL
            && Arrays.equals(redstoneMap, blankMap(REDSTONE_LEVELS))
            && Arrays.equals(daylightMap, blankMap(daylightMap.length));
    }

    /** The slot's scene, or null when it is empty or not a slot at all. */
    public Scene scene(int slot) {
        return isSlot(slot) ? scenes[slot] : null;
    }

    public int active() {
        return active;
    }

    public Scene activeScene() {
        return scene(active);
    }

    public long startTick() {
        return startTick;
    }

    public int revision() {
        return revision;
    }

    public Trigger trigger() {
        return trigger;
    }

    public int[] redstoneMap() {
        return redstoneMap.clone();
    }

    public int[] daylightMap() {
        return daylightMap.clone();
    }

    public int firstEmpty() {
        for (int i = 0; i < SLOTS; i++) {
            if (scenes[i] == null) return i;
        }
        return -1;
    }

    public int filled() {
        int n = 0;
        for (Scene scene : scenes) {
            if (scene != null) n++;
        }
        return n;
    }

    /** Replaces or empties a slot; replacing the active slot stops it. */
    public void set(int slot, Scene sceneOrNull, boolean clampPassed) {
        if (!isSlot(slot)) throw new IllegalArgumentException("slot " + slot);
        scenes[slot] = sceneOrNull;
        // A pass counts only while the slot holds a scene.
        this.clampPassed[slot] = sceneOrNull != null && clampPassed;
        if (active == slot) {
            active = -1;
            startTick = 0L;
        }
        revision++;
    }

    /**
     * Plays a filled slot from {@code gameTime}, or stops with -1. False, changing nothing, when
     * the slot is already active or holds no scene.
     */
    public boolean activate(int slot, long gameTime) {
        // Stopping with -1 while nothing plays also returns false.
        if ((slot != -1 && scene(slot) == null) || slot == active) return false;
        active = slot;
        startTick = slot == -1 ? 0L : gameTime;
        revision++;
        return true;
    }

    /** Puts back a playing slot and its original start, as after a rename. */
    public void restoreActive(int slot, long start) {
        // This is ignored for empty slots and for -1, so it can never start an empty slot.
        if (scene(slot) == null) return;
        active = slot;
        startTick = start;
        revision++;
    }

    public boolean clampPassed(int slot) {
        return isSlot(slot) && clampPassed[slot];
    }

    public void markClampPassed(int slot) {
        // No revision bump: passes are a cache, not client-visible state.
        if (scene(slot) != null) clampPassed[slot] = true;
    }

    public void setTrigger(Trigger trigger) {
        if (trigger != this.trigger) {
            this.trigger = trigger;
            revision++;
        }
    }

    /** Entries outside -1..7 (a wire byte may arrive as anything) are stored as -1. */
    public void setRedstoneMap(int[] map) {
        copyMap(map, redstoneMap);
    }

    public void setDaylightMap(int[] map) {
        copyMap(map, daylightMap);
    }

    /** The slot the trigger asks for now, or -1 when it asks for nothing or an empty slot. */
    public int desiredSlot(int redstone, long dayTime) {
        int slot = switch (trigger) {
            case MANUAL -> active;
            // The signal is clamped to 0..15 before it indexes the map.
            case REDSTONE -> redstoneMap[Math.max(0, Math.min(REDSTONE_LEVELS - 1, redstone))];
            case DAYLIGHT -> daylightMap[DaylightBand.of(dayTime).ordinal()];
        };
        // Under MANUAL this is simply the active slot. A map entry that points at an empty slot
        // yields -1.
        return scene(slot) == null ? -1 : slot;
    }

    /** Gives every stored scene a generic name, for a network whose owner's data was erased. */
    public void blankNames() {
        for (int i = 0; i < SLOTS; i++) {
            // Names become "Scene 1" to "Scene 8" by slot, and the zones are kept unchanged.
            if (scenes[i] != null) scenes[i] = new Scene("Scene " + (i + 1), scenes[i].zones());
        }
        revision++;
    }

    private void copyMap(int[] from, int[] to) {
        if (from.length != to.length) throw new IllegalArgumentException("map needs " + to.length + " entries");
        // Any entry outside -1..7 is stored as -1, so the maps only ever hold -1 or a valid slot.
        for (int i = 0; i < to.length; i++) to[i] = from[i] >= -1 && from[i] < SLOTS ? from[i] : -1;
        // The revision is bumped even when the new map equals the old one.
        revision++;
    }

    private static int[] blankMap(int length) {
        int[] map = new int[length];
        Arrays.fill(map, -1);
        return map;
    }
}
