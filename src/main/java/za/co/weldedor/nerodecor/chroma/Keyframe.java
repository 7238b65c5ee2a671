/*
 * A timeline point holding a tick in 0..Timeline.MAX_TICKS, a colour and an easing, all checked at
 * construction, with the colour's OkLab form computed once and handed out by the package-private
 * lab(). Equality and hashing use tick, colour and easing only, since the lab array follows from
 * the colour.
 */
package za.co.weldedor.nerodecor.chroma;

/**
 * One point on a {@linkplain Timeline timeline}.
 */
public final class Keyframe {

    private final int tick;
    private final ChromaColor color;
    private final Easing easing;
    /* OkLab of `color`, computed once. */
    private final double[] lab;

    public Keyframe(int tick, ChromaColor color, Easing easing) {
        // Null colour or easing is refused here, so equals and hashCode never meet a null field.
        if (tick < 0 || tick > Timeline.MAX_TICKS || color == null || easing == null) {
            throw new IllegalArgumentException("bad keyframe");
        }
        this.tick = tick;
        this.color = color;
        this.easing = easing;
        this.lab = OkLab.fromColor(color);
    }

    public int tick() {
        return tick;
    }

    public ChromaColor color() {
        return color;
    }

    public Easing easing() {
        return easing;
    }

    double[] lab() {
        return lab;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Keyframe k)) {
            return false;
        }
        return k.tick == tick && k.color.equals(color) && k.easing == easing;
    }

    @Override
    public int hashCode() {
        return (tick * 31 + color.hashCode()) * 31 + easing.hashCode();
    }

    @Override
    public String toString() {
        return "Key[" + tick + " " + color + " " + easing + "]";
    }
}
