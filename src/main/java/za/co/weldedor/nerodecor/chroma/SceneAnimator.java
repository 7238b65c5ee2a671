package za.co.weldedor.nerodecor.chroma;

/**
 * Turns a scene's per-zone programs into a colour per light.
 */
public final class SceneAnimator {

    /**
     * Share of the full colour a colour at brightness 0 keeps; brightness 15 keeps all of it.
     */
    public static final double MIN_BRIGHTNESS_FACTOR = 0.2;

    private final Scene scene;
    /**
     * Indexed by zone number, so zones must lie in 0..31; a higher zone in the constructor throws
     * ArrayIndexOutOfBoundsException.
     */
    private final ZoneProgram[] programs = new ZoneProgram[ZoneAssignment.MAX_ZONES];
    private final boolean reducedMotion;

    public SceneAnimator(Scene scene, boolean reducedMotion) {
        this.scene = scene;
        this.reducedMotion = reducedMotion;
        for (ZoneAssignment z : scene.zones()) {
            /* Reduced motion is applied once, here. */
            programs[z.zone()] = reducedMotion ? ReducedMotion.calmer(z.program()) : z.program();
        }
    }

    public Scene scene() {
        return scene;
    }

    public boolean reducedMotion() {
        return reducedMotion;
    }

    public boolean animates(int zone) {
        return zone >= 0 && zone < programs.length && programs[zone] != null;
    }

    public ChromaColor colourAt(int zone, long elapsed, int x, int y, int z, long seed) {
        return animates(zone) ? programs[zone].colourAt(elapsed, x, y, z, seed) : null;
    }

    /**
     * Packed RGB per light into {@code out}, indexed like {@code rel} and {@code zone}, for the
     * first {@code count} lights. A light whose zone is not animated gets {@code -1}.
     *
     * <p>Position-independent zones are computed once per call and shared by all their lights.
     */
    public void fill(long elapsed, long seed, int[] rel, int[] zone, int count,
            double gain, int[] out) {
        // Allocated per call, so a shared colour never outlives one fill at one elapsed tick.
        ChromaColor[] shared = new ChromaColor[programs.length];
        for (int i = 0; i < count; i++) {
            int zn = zone[i];
            if (!animates(zn)) {
                out[i] = -1;
                continue;
            }
            ZoneProgram p = programs[zn];
            ChromaColor c;
            if (p.positionIndependent()) {
                c = shared[zn];
                if (c == null) {
                    // The origin is passed because the colour does not depend on position.
                    c = p.colourAt(elapsed, 0, 0, 0, seed);
                    shared[zn] = c;
                }
            } else {
                int r = rel[i];
                c = p.colourAt(elapsed, RelativePos.x(r), RelativePos.y(r), RelativePos.z(r), seed);
            }
            out[i] = toRgb(c, gain);
        }
    }

    /**
     * The colour scaled by its brightness (floored at {@link #MIN_BRIGHTNESS_FACTOR}) and by
     * {@code gain}, each channel clamped to 0..255.
     */
    public static int toRgb(ChromaColor c, double gain) {
        // Brightness 0 gives 0.2 and 15 gives 1.0; a red of 200 at brightness 15 with gain 1.5
        // gives 300, which is clamped to 255.
        double b = (MIN_BRIGHTNESS_FACTOR + 0.8 * c.brightness() / 15.0) * gain;
        int r = (int) Math.min(255, Math.max(0, Math.round(c.red() * b)));
        int g = (int) Math.min(255, Math.max(0, Math.round(c.green() * b)));
        int bl = (int) Math.min(255, Math.max(0, Math.round(c.blue() * b)));
        return (r << 16) | (g << 8) | bl;
    }

    /**
     * The base colour shared by the most zones; on a tie the lowest zone wins. White for a scene
     * without zones.
     */
    public static int dominantRgb(Scene scene) {
        int best = 0xFFFFFF;
        int bestCount = 0;
        for (ZoneAssignment a : scene.zones()) {
            // Quadratic in the number of zones, which is fine for at most 32.
            int rgb = base(a.program()).rgb();
            int count = 0;
            for (ZoneAssignment b : scene.zones()) {
                if (base(b.program()).rgb() == rgb) {
                    count++;
                }
            }
            // Strictly greater, so on a tie the earlier, lower zone keeps the lead.
            if (count > bestCount) {
                bestCount = count;
                best = rgb;
            }
        }
        return best;
    }

    private static ChromaColor base(ZoneProgram program) {
        if (program instanceof EffectProgram e) {
            return e.params().primary();
        }
        // Anything that is not an effect is assumed to be a Timeline with at least one key; any
        // other program type would throw ClassCastException here.
        return ((Timeline) program).keys().get(0).color();
    }
}
