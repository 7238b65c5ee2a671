/*
 * Draws a holo table: tinted grid and blip layers over a 12/16 square surface, and a thin central
 * beam. While the display is not blank, it also draws an icon above up to two lines of text. These
 * are drawn once per side under quarter-turn rotations, so they read from all four sides. The
 * display colour, when set, tints every layer, not only the text.
 */
package za.co.weldedor.nerodecor.client.render.holo;

import java.util.List;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

import za.co.weldedor.nerodecor.client.render.bhc.BhcRenderer;
import za.co.weldedor.nerodecor.client.render.bhc.QuadBuffer;
import za.co.weldedor.nerodecor.client.render.bhc.QuadBuffer.Mode;
import za.co.weldedor.nerodecor.client.render.bhc.Sprites;
import za.co.weldedor.nerodecor.client.render.bhc.Text;
import za.co.weldedor.nerodecor.content.block.holo.DisplayState;
import za.co.weldedor.nerodecor.content.block.holo.HoloTableBlockEntity;
import za.co.weldedor.nerodecor.content.block.holo.HoloText;

/**
 * Tactical table: grid and blip layers over the surface, a central beam, and
 * the display text repeated on all four sides above it.
 */
public class HoloTableRenderer extends BhcRenderer<HoloTableBlockEntity> {

    private static final int TINT = 0x7FE6FF;

    public HoloTableRenderer(BlockEntityRendererProvider.Context ctx) {}

    @Override protected double reach() { return 1.0; }

    @Override
    protected void build(HoloTableBlockEntity be, float partialTick,
                         QuadBuffer out, int light) {
        DisplayState st = be.display();
        // The tint comes from the display colour even when its text is blank, so the grid and beam
        // follow it.
        int tint = st.colour() >= 0 ? st.colour() : TINT;
        TextureAtlasSprite gridS = Sprites.get("holo", "holo_table_grid");
        TextureAtlasSprite blipS = Sprites.get("holo", "holo_table_blips");
        TextureAtlasSprite beamS = Sprites.get("holo", "holo_table_beam");
        float c0 = 2f / 16f, c1 = 14f / 16f;

        // Grid at height 13.6/16, spanning 2/16 to 14/16 on both axes.
        out.rectY(Mode.TRANSLUCENT, gridS, c0, c0, c1, c1, 13.6f / 16f, 0f, 0f, 1f, 1f, 0xCC000000 | tint, QuadBuffer.FULL_BRIGHT, true);
        // A second grid floats at 16.5/16, fainter at alpha 0x55, and samples only the texture's
        // middle half, so its cells look twice as large.
        out.rectY(Mode.TRANSLUCENT, gridS, c0, c0, c1, c1, 16.5f / 16f, 0.25f, 0.25f, 0.75f, 0.75f, 0x55000000 | tint, QuadBuffer.FULL_BRIGHT, true);
        // Blips sit 0.2/16 above the grid at full alpha, so they draw over it.
        out.rectY(Mode.TRANSLUCENT, blipS, c0, c0, c1, c1, 13.8f / 16f, 0f, 0f, 1f, 1f, 0xFF000000 | tint, QuadBuffer.FULL_BRIGHT, true);

        // Four faces of the central beam.
        float c0b = 7f / 16f, c1b = 9f / 16f, yb = 13.6f / 16f, yt = 26f / 16f;
        int a = 0x80000000 | tint;
        // The beam is a 2/16-wide column from the grid height to 26/16; bounds swap on opposite
        // faces, flipping each quad's orientation.
        out.panelZ(Mode.TRANSLUCENT, beamS, c0b, c1b, yb, yt, c1b, 0, 1, 0, 1, a, QuadBuffer.FULL_BRIGHT);
        out.panelZ(Mode.TRANSLUCENT, beamS, c1b, c0b, yb, yt, c0b, 0, 1, 0, 1, a, QuadBuffer.FULL_BRIGHT);
        out.panelX(Mode.TRANSLUCENT, beamS, c1b, c0b, yb, yt, c1b, 0, 1, 0, 1, a, QuadBuffer.FULL_BRIGHT);
        out.panelX(Mode.TRANSLUCENT, beamS, c0b, c1b, yb, yt, c0b, 0, 1, 0, 1, a, QuadBuffer.FULL_BRIGHT);

        // Display text: up to two lines, repeated facing each side.
        if (st.isBlank()) return;
        // A fixed 16-column, two-line wrap; each line's texel shrinks from 0.0375 so the line fits
        // within the table width.
        List<String> lines = HoloText.wrap(st.text(), 16, 2);
        TextureAtlasSprite[] pages = HoloSignRenderer.signPages();
        int a2 = Text.opaque(tint);
        // Each pass turns a further quarter and redraws the icon and lines; the pop at the end of
        // each pass stops the rotation from adding up.
        for (int i = 0; i < 4; i++) {
            out.push().blockRotateY(i * 90f);
            float z = 10.5f / 16f;
            float top = 25f / 16f;
            if (st.icon() >= 0) { // icon above the text
                int icon = st.icon();
                float iu = (icon % 4) * 8 / 32f, iv = (icon / 4) * 8 / 32f;
                // A 5/16 square centred on x 8/16, spanning from 0.5/16 below top to 4.5/16 above
                // it.
                out.panelZ(Mode.TRANSLUCENT, Sprites.get("holo", "holo_sign_icons"),
                        5.5f / 16f, 10.5f / 16f, top - 0.5f / 16f, top + 4.5f / 16f, z, iu, iu + 0.25f, iv, iv + 0.25f, a2, QuadBuffer.FULL_BRIGHT);
            }
            for (int l = 0; l < lines.size(); l++) {
                String line = lines.get(l);
                // Across 12/16 at four texels per glyph, 5 characters give 0.75 / 20 = 0.0375, the
                // cap; a full 16-character line gives about 0.0117.
                float texel = Math.min(0.0375f, (c1 - c0) / (line.length() * 4));
                float w = Text.width(line.length(), texel);
                Text.draw(out, Mode.TRANSLUCENT, pages, h -> HoloText.signGlyph((char) h), line,
                        8f / 16f - w / 2f, top - 1f / 16f - l * 4f / 16f, texel, 1, z, a2, QuadBuffer.FULL_BRIGHT);
            }
            out.pop();
        }
    }
}
