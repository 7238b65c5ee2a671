package za.co.weldedor.nerodecor.chroma.editor;

import java.util.ArrayList;
import java.util.List;

import za.co.weldedor.nerodecor.chroma.ChromaColor;
import za.co.weldedor.nerodecor.chroma.Easing;
import za.co.weldedor.nerodecor.chroma.EffectParams;
import za.co.weldedor.nerodecor.chroma.EffectProgram;
import za.co.weldedor.nerodecor.chroma.EffectType;
import za.co.weldedor.nerodecor.chroma.Keyframe;
import za.co.weldedor.nerodecor.chroma.Scene;
import za.co.weldedor.nerodecor.chroma.Timeline;
import za.co.weldedor.nerodecor.chroma.ZoneAssignment;
import za.co.weldedor.nerodecor.chroma.ZoneProgram;

/**
 * Everything the scene composer edits: the scene name plus one
 * {@link ZoneDraft} per channel.
 *
 * <p>A draft is what the screen mutates on every interaction, which is why
 * it is not the {@link Scene} itself: edits are cheap, validation can run
 * on a half-filled form, and a {@link Scene} only exists once
 * {@link #build} has sealed it.
 *
 * <p>Setters clamp instead of throwing.
 */
public final class SceneDraft {
    /** Ticks an appended keyframe is placed after the last one. */
    public static final int APPEND_STEP = 20;
    /** Default timeline length, in ticks. */
    public static final int DEFAULT_LENGTH = 80;

    /** What a zone's program is made of. */
    public enum Kind {
        EFFECT,
        TIMELINE
    }

    /** One keyframe as the editor holds it. */
    public record Key(int tick, ChromaColor colour, Easing easing) {
        public Key {
            // 0xFFFF is the highest tick a key may hold; the length and period setters cap at the
            // same value.
            if (tick < 0 || tick > Timeline.MAX_TICKS || colour == null || easing == null) {
                throw new IllegalArgumentException("bad key");
            }
        }
    }

    /** The editable program for one zone. */
    public static final class ZoneDraft {
        private final int channel;

        // Effect mode.
        private Kind kind = Kind.EFFECT;
        private EffectType type = EffectType.BREATHE;
        private ChromaColor primary = ChromaColor.WHITE;
        /**
         * Secondary defaults to a dark colour rather than black.
         */
        private ChromaColor secondary = ChromaColor.of(0x10, 0x18, 0x30);
        private int period = 40;
        private int amplitude = 255;
        private int axis = 0;
        private int wavelength = 8;
        private int density = 32;

        // Timeline mode.
        private final List<Key> keys = new ArrayList<>();
        private int length = DEFAULT_LENGTH;
        private boolean loop = true;

        ZoneDraft(int channel) {
            this.channel = channel;
            // A timeline that validates out of the box.
            keys.add(new Key(0, ChromaColor.of(0x22, 0xE8, 0xFF), Easing.LINEAR));
            keys.add(new Key(40, ChromaColor.of(0x8A, 0x5C, 0xFF), Easing.EASE_IN_OUT));
        }

        /**
         * Keys are immutable records, so copying the list contents is enough and later edits to
         * either zone stay separate. The channel is not copied.
         */
        void copyFrom(ZoneDraft o) {
            this.kind = o.kind;
            this.type = o.type;
            this.primary = o.primary;
            this.secondary = o.secondary;
            this.period = o.period;
            this.amplitude = o.amplitude;
            this.axis = o.axis;
            this.wavelength = o.wavelength;
            this.density = o.density;
            this.keys.clear();
            this.keys.addAll(o.keys);
            this.length = o.length;
            this.loop = o.loop;
        }

        /**
         * Only the fields of the matching mode are replaced; the other mode's settings keep their
         * current values.
         */
        void load(ZoneProgram program) {
            if (program instanceof Timeline tl) {
                kind = Kind.TIMELINE;
                keys.clear();
                for (Keyframe k : tl.keys()) {
                    keys.add(new Key(k.tick(), k.color(), k.easing()));
                }
                length = tl.length();
                loop = tl.loops();
            } else if (program instanceof EffectProgram ep) {
                kind = Kind.EFFECT;
                type = ep.type();
                EffectParams p = ep.params();
                primary = p.primary();
                secondary = p.secondary();
                period = p.periodTicks();
                amplitude = p.amplitude();
                axis = p.axis();
                wavelength = p.wavelength();
                density = p.density();
            }
        }

        public int channel() {
            return channel;
        }

        public Kind kind() {
            return kind;
        }

        public void setKind(Kind kind) {
            this.kind = kind == null ? Kind.EFFECT : kind;
        }

        public EffectType type() {
            return type;
        }

        public void cycleType(int dir) {
            EffectType[] all = EffectType.values();
            // floorMod wraps in both directions, so dir = -1 from the first type goes to the last.
            type = all[Math.floorMod(type.ordinal() + dir, all.length)];
        }

        public ChromaColor primary() {
            return primary;
        }

        public ChromaColor secondary() {
            return secondary;
        }

        public void setColours(ChromaColor a, ChromaColor b) {
            if (a != null) {
                this.primary = a;
            }
            if (b != null) {
                this.secondary = b;
            }
        }

        public int period() {
            return period;
        }

        public void setPeriod(int ticks) {
            this.period = SceneDraft.clamp(ticks, EffectParams.MIN_PERIOD, EffectParams.MAX_PERIOD);
        }

        public int amplitude() {
            return amplitude;
        }

        public void setAmplitude(int v) {
            this.amplitude = SceneDraft.clamp(v, 0, EffectParams.MAX_UNIT);
        }

        public int axis() {
            return axis;
        }

        public void cycleAxis() {
            // Axis cycles 0 → 1 → 2 → 0, matching x, y and z in spaceStrip.
            axis = (axis + 1) % 3;
        }

        public int wavelength() {
            return wavelength;
        }

        public void setWavelength(int v) {
            this.wavelength = SceneDraft.clamp(v, EffectParams.MIN_WAVELENGTH, EffectParams.MAX_WAVELENGTH);
        }

        public int density() {
            return density;
        }

        public void setDensity(int v) {
            this.density = SceneDraft.clamp(v, 0, EffectParams.MAX_UNIT);
        }

        public EffectParams params() {
            return EffectParams.builder()
                    .primary(primary).secondary(secondary)
                    .periodTicks(period).amplitude(amplitude)
                    .axis(axis).wavelength(wavelength).density(density)
                    .build();
        }

        public List<Key> keys() {
            // This returns a snapshot, so callers cannot edit the keys without going through the
            // clamping methods.
            return List.copyOf(keys);
        }

        public int keyCount() {
            return keys.size();
        }

        public Key key(int index) {
            return keys.get(index);
        }

        public int length() {
            return length;
        }

        public boolean loops() {
            return loop;
        }

        public void setLoop(boolean loop) {
            this.loop = loop;
        }

        /** Sets the timeline length, never shrinking it past its last key. */
        public int setLength(int ticks) {
            // The floor is the last key's tick, at least 1; with keys at 0 and 40, setLength(10)
            // yields 40.
            int floor = Math.max(1, keys.isEmpty() ? 1 : keys.get(keys.size() - 1).tick());
            this.length = SceneDraft.clamp(ticks, floor, Timeline.MAX_TICKS);
            return this.length;
        }

        /**
         * Inserts a keyframe with the given colour after {@code index}.
         * Returns the new key's index, or -1 when there is no room to put it.
         */
        public int addKeyAfter(int index, ChromaColor colour) {
            // A timeline holds at most 32 keys.
            if (keys.size() >= Timeline.MAX_KEYS || colour == null) {
                return -1;
            }
            if (keys.isEmpty()) {
                keys.add(new Key(0, colour, Easing.LINEAR));
                return 0;
            }
            int i = SceneDraft.clamp(index, 0, keys.size() - 1);
            int tick;
            if (i < keys.size() - 1) {
                // Midpoint of the gap to the next keyframe: always a valid
                // tick, and never a move of a key the user placed.
                int a = keys.get(i).tick();
                int b = keys.get(i + 1).tick();
                // Adjacent ticks such as 5 and 6 leave no integer between them, so there is no
                // room and -1 is returned.
                if (b - a < 2) {
                    return -1;
                }
                // Keys at 0 and 40 give a new key at 20. Ticks stay strictly increasing because a
                // + 1 ≤ tick < b.
                tick = a + (b - a) / 2;
            } else {
                // Appending: also stretches the timeline to reach the new key;
                // past the tick cap there is no room.
                tick = keys.get(i).tick() + SceneDraft.APPEND_STEP;
                if (tick > Timeline.MAX_TICKS) {
                    return -1;
                }
                if (tick > length) {
                    // The length only grows here, so the appended key is always within the
                    // timeline.
                    length = tick;
                }
            }
            keys.add(i + 1, new Key(tick, colour, Easing.LINEAR));
            return i + 1;
        }

        public boolean removeKey(int index) {
            // The last remaining key cannot be removed, so a timeline never becomes empty through
            // this call.
            if (keys.size() <= 1 || index < 0 || index >= keys.size()) {
                return false;
            }
            keys.remove(index);
            return true;
        }

        /** Swaps two neighbouring keys' colours and easings (ticks stay). */
        public int moveKey(int index, int dir) {
            // Only the sign of dir counts, so moving by 5 still moves one place.
            int j = index + Integer.signum(dir);
            if (dir == 0 || index < 0 || index >= keys.size() || j < 0 || j >= keys.size()) {
                return -1;
            }
            Key a = keys.get(index);
            Key b = keys.get(j);
            keys.set(index, new Key(a.tick(), b.colour(), b.easing()));
            keys.set(j, new Key(b.tick(), a.colour(), a.easing()));
            return j;
        }

        /**
         * Sets a key's tick, clamped so the timeline stays strictly
         * increasing. Returns the tick actually applied.
         */
        public int setTick(int index, int tick) {
            // The range is bounded by the neighbouring keys, and the last key may reach length
            // itself.
            int lo = index == 0 ? 0 : keys.get(index - 1).tick() + 1;
            int hi = index == keys.size() - 1 ? length : keys.get(index + 1).tick() - 1;
            // When the neighbours leave no room, the key keeps its tick and that tick is returned.
            if (hi < lo) {
                return keys.get(index).tick();
            }
            int t = SceneDraft.clamp(tick, lo, hi);
            Key k = keys.get(index);
            keys.set(index, new Key(t, k.colour(), k.easing()));
            return t;
        }

        public void setKeyColour(int index, ChromaColor colour) {
            if (colour == null) {
                return;
            }
            Key k = keys.get(index);
            keys.set(index, new Key(k.tick(), colour, k.easing()));
        }

        public void cycleEasing(int index, int dir) {
            Key k = keys.get(index);
            Easing[] all = Easing.values();
            keys.set(index, new Key(
                    k.tick(), k.colour(),
                    all[Math.floorMod(k.easing().ordinal() + dir, all.length)]));
        }

        /** The rule message for this zone, or null when it is valid. */
        public String validate() {
            if (kind == Kind.TIMELINE) {
                java.util.List<Keyframe> frames = new java.util.ArrayList<>();
                for (Key k : keys) {
                    frames.add(new Keyframe(k.tick(), k.colour(), k.easing()));
                }
                return Timeline.validate(frames, length);
            }
            // The final argument is the daylight level; MAX_DAYLIGHT is the default params() uses.
            return EffectParams.validate(period, amplitude, axis, wavelength, density, EffectParams.MAX_DAYLIGHT);
        }

        /** The program this zone plays, as the scene build will seal it. */
        public ZoneProgram program() {
            if (kind == Kind.TIMELINE) {
                java.util.List<Keyframe> frames = new java.util.ArrayList<>(keys.size());
                for (Key k : keys) {
                    frames.add(new Keyframe(k.tick(), k.colour(), k.easing()));
                }
                // The Timeline constructor may throw IllegalArgumentException on an invalid draft,
                // which timeStrip and spaceStrip catch.
                return new Timeline(frames, length, loop);
            }
            return new EffectProgram(type, params());
        }

        /** The span one full cycle of the program takes, in ticks. */
        public int cycleTicks() {
            return kind == Kind.TIMELINE ? length : period;
        }

        /**
         * Samples of the program across one cycle at the origin — the
         * swatch's "when" axis.
         */
        public ChromaColor[] timeStrip(int samples, long seed) {
            // An invalid program leaves every element null, so callers must handle null samples.
            ChromaColor[] out = new ChromaColor[Math.max(0, samples)];
            ZoneProgram program;
            try {
                program = program();
            } catch (IllegalArgumentException invalid) {
                return out; // an invalid draft yields an unfilled strip
            }
            int cycle = Math.max(1, cycleTicks());
            for (int s = 0; s < out.length; s++) {
                // Sample times run from 0 up to just before one full cycle. With 4 samples over 80
                // ticks the times are 0, 20, 40 and 60.
                long t = out.length <= 1 ? 0 : Math.round((double) s * cycle / out.length);
                out[s] = program.colourAt(t, 0, 0, 0, seed);
            }
            return out;
        }

        /**
         * Samples of one instant along an axis (0=x, 1=y, 2=z) — the swatch's
         * "where" axis.
         */
        public ChromaColor[] spaceStrip(int samples, long elapsed, long seed) {
            ChromaColor[] out = new ChromaColor[Math.max(0, samples)];
            ZoneProgram program;
            try {
                program = program();
            } catch (IllegalArgumentException invalid) {
                return out;
            }
            // A timeline is sampled along x because it has no axis setting of its own.
            int ax = kind == Kind.TIMELINE ? 0 : axis; // a timeline has no axis of its own
            for (int s = 0; s < out.length; s++) {
                int x = ax == 0 ? s : 0;
                int y = ax == 1 ? s : 0;
                int z = ax == 2 ? s : 0;
                out[s] = program.colourAt(elapsed, x, y, z, seed);
            }
            return out;
        }
    }

    private final List<ZoneDraft> zones = new ArrayList<>();
    private String name = "";

    /** A blank draft for the given channels, one zone each (at most 32). */
    public SceneDraft(List<Integer> channels) {
        // Channels past the 32nd are ignored, and each channel is clamped into 0 to 15, with null
        // read as 0.
        int n = Math.min(channels.size(), ZoneAssignment.MAX_ZONES);
        for (int i = 0; i < n; i++) {
            zones.add(new ZoneDraft(clampChannel(channels.get(i))));
        }
        if (zones.isEmpty()) {
            // Always keep at least one zone for the screen to show.
            zones.add(new ZoneDraft(0));
        }
    }

    /** The draft a saved scene hydrates back into (clone and edit). */
    public static SceneDraft fromScene(Scene scene, List<Integer> channels) {
        SceneDraft draft = new SceneDraft(channels);
        draft.name = scene.name();
        for (ZoneAssignment z : scene.zones()) {
            // Zones outside the current channel list are skipped rather than added, so the draft
            // keeps its channel-based shape.
            if (z.zone() < draft.zones.size()) {
                draft.zones.get(z.zone()).load(z.program());
            }
        }
        return draft;
    }

    private static int clampChannel(Integer channel) {
        int c = channel == null ? 0 : channel;
        return Math.max(0, Math.min(15, c));
    }

    public int zoneCount() {
        return zones.size();
    }

    public ZoneDraft zone(int index) {
        // The index is clamped rather than checked, so any int returns a zone; the draft always
        // holds at least one.
        return zones.get(Math.max(0, Math.min(zones.size() - 1, index)));
    }

    public String name() {
        return name;
    }

    public void setName(String name) {
        this.name = name == null ? "" : name;
    }

    /** Copies one zone's program (not its channel) into every other zone. */
    public void copyToAll(int from) {
        ZoneDraft source = zone(from);
        for (ZoneDraft z : zones) {
            if (z != source) {
                z.copyFrom(source);
            }
        }
    }

    /**
     * The rule message for the first zone that would not build, or null when
     * every zone is valid.
     */
    public String validate() {
        for (int i = 0; i < zones.size(); i++) {
            String problem = zones.get(i).validate();
            if (problem != null) {
                // Zone numbers in the message start at 1.
                return "zone " + (i + 1) + ": " + problem;
            }
        }
        return null;
    }

    /**
     * Seals the draft into a saved {@link Scene}, using {@code fallbackName}
     * when the sanitised name is empty.
     */
    public Scene build(String fallbackName) {
        List<ZoneAssignment> out = new ArrayList<>(zones.size());
        for (int i = 0; i < zones.size(); i++) {
            ZoneDraft z = zones.get(i);
            // The zone index is the list position, which matches the lookup in fromScene.
            out.add(new ZoneAssignment(i, z.channel, z.program()));
        }
        // Sanitising only decides whether to fall back; a name that is not empty is passed on
        // unsanitised.
        return new Scene(Scene.sanitiseName(name).isEmpty() ? fallbackName : name, out);
    }

    private static int clamp(int v, int lo, int hi) {
        return Math.max(lo, Math.min(hi, v));
    }
}
