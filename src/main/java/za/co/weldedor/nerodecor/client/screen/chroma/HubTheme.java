package za.co.weldedor.nerodecor.client.screen.chroma;

/**
 * The Chroma hub's palette, kept in one place so the hub screens share it.
 * Colours are ARGB ints; alpha variants are derived via {@link #alpha}.
 */
final class HubTheme {
    // --- surfaces ---
    static final int SHADE = 0xB0020409;
    static final int PANEL = 0xF20A0F1C;
    static final int PANEL_INNER = 0xF00D1424;
    static final int WELL = 0xff070b15;        // darkest recess
    static final int ROW = 0xff101a2e;         // list row, resting
    static final int ROW_HOVER = 0xff15243f;
    static final int ROW_SELECTED = 0xff1a2f52;
    static final int LINE = 0xff1e2c47;

    // --- accents ---
    static final int CYAN = 0xff22e8ff;
    static final int CYAN_DIM = 0xff168fa3;
    static final int VIOLET = 0xff8a5cff;
    static final int VIOLET_DIM = 0xff4e3699;

    // --- ink ---
    static final int TEXT = 0xffdde8ff;
    static final int SUBTLE = 0xff7c8aa8;
    static final int FAINT = 0xff707fa0;
    static final int OK = 0xff5cffb0;
    static final int WARN = 0xffffc75c;
    static final int BAD = 0xffff6b8a;

    // --- controls ---
    static final int BUTTON = 0xff111b30;
    static final int BUTTON_HOVER = 0xff183056;
    static final int BUTTON_EDGE = 0xff2a4166;
    static final int DISABLED = 0xff0c1220;
    static final int DISABLED_TEXT = 0xff55627f;

    private HubTheme() {}

    /** A colour with its alpha byte replaced (derive dim/tint variants from one base). */
    static int alpha(int argb, int alpha) {
        // Only the low byte of alpha is used; for example, alpha(0xff22e8ff, 96) gives 0x6022e8ff.
        return ((alpha & 0xff) << 24) | (argb & 0x00ffffff);
    }

    /** Full-alpha variant of a colour. */
    static int opaque(int rgb) {
        return 0xff000000 | (rgb & 0x00ffffff);
    }

    /** High-contrast ink (near-black or white) for text over the given colour. */
    static int ink(int rgb) {
        int r = (rgb >> 16) & 0xff;
        int g = (rgb >> 8) & 0xff;
        int b = rgb & 0xff;
        // These are the Rec. 601 luma weights; for example, CYAN 0x22e8ff works out to (34*299 +
        // 232*587 + 255*114)/1000 = 175, which is above 140, so the ink is dark.
        int luma = (r * 299 + g * 587 + b * 114) / 1000;
        return luma > 140 ? 0xff05070f : 0xffffffff;
    }
}
