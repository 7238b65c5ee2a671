/*
 * Maps elapsed ticks to a colour from an immutable, validated keyframe list. The tick is either
 * clamped into [0, length] or, when looping, wrapped into [0, length). The code then finds the
 * keys on either side and blends them in OkLab using the later key's easing. When looping, the
 * stretch after the last key wraps round to the first key. Every position gets the same colour.
 */
package za.co.weldedor.nerodecor.chroma;

import java.util.List;

/** A keyframed colour timeline, optionally looping. Immutable. */
public final class Timeline implements ZoneProgram {

    public static final int MAX_KEYS = 32;
    public static final int MAX_TICKS = 65535;

    private final List<Keyframe> keys;
    private final int length;
    private final boolean loop;

    public Timeline(List<Keyframe> keys, int length, boolean loop) {
        String problem = validate(keys, length);
        if (problem != null) {
            throw new IllegalArgumentException(problem);
        }
        // The unmodifiable copy means later changes to the caller's list do not affect this
        // timeline.
        this.keys = List.copyOf(keys);
        this.length = length;
        this.loop = loop;
    }

    /** Null when valid, otherwise the reason why not. */
    public static String validate(List<Keyframe> keys, int length) {
        if (keys == null || keys.isEmpty() || keys.size() > MAX_KEYS) {
            return "timeline needs 1-" + MAX_KEYS + " keys";
        }
        if (length < 1 || length > MAX_TICKS) {
            return "timeline length out of range";
        }
        // Starting at -1 means the first key's tick must be at least 0. Equal ticks fail the
        // strict check.
        int prev = -1;
        for (Keyframe k : keys) {
            if (k == null || k.tick() <= prev || k.tick() > length) {
                return "key ticks must be strictly increasing within [0, length]";
            }
            prev = k.tick();
        }
        return null;
    }

    public List<Keyframe> keys() {
        return keys;
    }

    public int length() {
        return length;
    }

    public boolean loops() {
        return loop;
    }

    @Override
    public boolean positionIndependent() {
        return true;
    }

    @Override
    public ChromaColor colourAt(long elapsedTicks, int x, int y, int z, long seed) {
        return colourAt(elapsedTicks);
    }

    public ChromaColor colourAt(long elapsedTicks) {
        Keyframe first = keys.get(0);
        Keyframe last = keys.get(keys.size() - 1);
        long t;
        if (loop) {
            // floorMod keeps negative ticks in range: with length 100, -10 maps to 90.
            t = Math.floorMod(elapsedTicks, (long) length);
        } else {
            t = elapsedTicks < 0 ? 0 : Math.min(elapsedTicks, length);
        }
        if (keys.size() == 1) {
            return first.color();
        }
        if (t < first.tick()) {
            if (!loop) {
                return first.color();
            }
            // This handles the wrap gap before the first key. With length 100 and keys at 20 and
            // 80, t = 10 gives offset 10+100-80 = 30 over a span of 100-80+20 = 40, a fraction of
            // 0.75.
            return blend(last, first, t + length - last.tick(),
                    (long) length - last.tick() + first.tick());
        }
        if (t >= last.tick()) {
            if (!loop) {
                return last.color();
            }
            long span = (long) length - last.tick() + first.tick();
            // The span is zero only when the keys sit at 0 and length.
            return span <= 0 ? first.color() : blend(last, first, t - last.tick(), span);
        }
        int i = 0;
        // Here first.tick <= t < last.tick, so the scan stops before the last index.
        while (keys.get(i + 1).tick() <= t) {
            i++;
        }
        Keyframe a = keys.get(i);
        Keyframe b = keys.get(i + 1);
        return blend(a, b, t - a.tick(), (long) b.tick() - a.tick());
    }

    private static ChromaColor blend(Keyframe from, Keyframe to, long offset, long span) {
        if (span <= 0) {
            return to.color();
        }
        // The easing of the destination key shapes the fraction. Results at or beyond 0 or 1
        // return the end colours unmixed.
        double eased = to.easing().apply((double) offset / span);
        if (eased <= 0.0) {
            return from.color();
        }
        if (eased >= 1.0) {
            return to.color();
        }
        return OkLab.mix(from.lab(), from.color().brightness(),
                to.lab(), to.color().brightness(), eased);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Timeline tl && tl.length == length
                && tl.loop == loop && tl.keys.equals(keys);
    }

    @Override
    public int hashCode() {
        // Built from the same fields as equals, so equal timelines hash alike.
        return (31 * keys.hashCode() + length) * 2 + (loop ? 1 : 0);
    }
}
