package za.co.weldedor.nerodecor.client.render.bhc;

import java.util.function.IntUnaryOperator;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;

/**
 * Sprite-font text drawing on decor faces.
 *
 * <p>Font: 40 glyph slots per page sprite, slot = row*8+col, one glyph per 4x6 cell
 * ({@code texel * 3} wide, 5 tall — the remaining texel column is the inter-glyph spacing).
 */
public final class Text {
    private Text() {
    }

    /**
     * @param glyph char -> glyph index across pages (40 per page); negative skips the char
     * @param dir   -1 or +1: direction along x in which each glyph advances
     */
    public static void draw(QuadBuffer out, QuadBuffer.Mode mode, TextureAtlasSprite[] pages,
                            IntUnaryOperator glyph, String text, float xLeft, float yTop,
                            float texel, int dir, float z, int argb, int light) {
        float x = xLeft;
        for (int i = 0; i < text.length(); i++) {
            int g = glyph.applyAsInt(text.charAt(i));
            // Characters mapping past the last page, or mapping to a space, draw nothing but still
            // advance the cursor.
            if (g >= 0 && g / 40 < pages.length && text.charAt(i) != ' ') {
                int slot = g % 40;
                // Each cell is 4x6 texels on a 32-texel page. For example, slot 9 is column 1, row
                // 1, so u0 = 4/32 and v0 = 6/32.
                float u0 = (slot % 8) * 4f / 32f;
                float v0 = (slot / 8) * 6f / 32f;
                float u1 = u0 + 3f / 32f, v1 = v0 + 5f / 32f;
                // With dir = -1, xL is greater than xR and the quad's winding flips, so the glyph
                // faces the opposite side.
                out.panelZ(mode, pages[g / 40], x, x + dir * 3 * texel, yTop - 5 * texel, yTop,
                        z, u0, u1, v0, v1, argb, light);
            }
            x += dir * 4 * texel;
        }
    }

    /** Width in blocks for {@code chars} glyphs. */
    public static float width(int chars, float texel) {
        // The trailing spacing column is dropped. For example, 3 chars give 11 texels.
        return chars <= 0 ? 0 : (chars * 4 - 1) * texel;
    }

    /** Forces full alpha on an RGB colour. */
    public static int opaque(int rgb) {
        return 0xFF000000 | (rgb & 0x00FFFFFF);
    }
}
