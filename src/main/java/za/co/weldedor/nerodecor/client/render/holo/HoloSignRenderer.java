/*
 * Draws a holo sign's face after turning local +Z toward the block's FACING. A set display state
 * wins over the two stored lines: its text is wrapped to two rows, coloured and given an icon.
 * Otherwise the stored lines are drawn in the default colour. A partly transparent backing slab
 * always goes under the text. Each line is centred and scaled down to fit its width.
 */
package za.co.weldedor.nerodecor.client.render.holo;

import java.util.List;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

import za.co.weldedor.nerodecor.client.render.bhc.BhcRenderer;
import za.co.weldedor.nerodecor.client.render.bhc.QuadBuffer;
import za.co.weldedor.nerodecor.client.render.bhc.QuadBuffer.Mode;
import za.co.weldedor.nerodecor.client.render.bhc.Sprites;
import za.co.weldedor.nerodecor.client.render.bhc.Text;
import za.co.weldedor.nerodecor.content.block.bulkhead.BhcProperties;
import za.co.weldedor.nerodecor.content.block.holo.DisplayState;
import za.co.weldedor.nerodecor.content.block.holo.HoloSignBlockEntity;
import za.co.weldedor.nerodecor.content.block.holo.HoloText;

/**
 * Holo panel on the front: a translucent backing slab with two glowing lines
 * of text, or — when a display state is set — its wrapped text in its colour
 * with its icon.
 */
public class HoloSignRenderer extends BhcRenderer<HoloSignBlockEntity> {

    static final int TEXT = 0xBFF4FF;

    public HoloSignRenderer(BlockEntityRendererProvider.Context ctx) {}

    /** Rotates local front (+Z) onto the facing. */
    static float frontRotation(Direction f) {
        // SOUTH falls to the default 0, so unrotated +Z already faces south; the other sides step
        // by quarter turns.
        return switch (f) { case WEST -> 90f; case NORTH -> 180f; case EAST -> 270f; default -> 0f; };
    }

    /** Glyph pages, shared with the table renderer. */
    static TextureAtlasSprite[] signPages() {
        // Each call builds a new array of the three glyph pages.
        return new TextureAtlasSprite[]{Sprites.get("holo", "holo_sign_glyphs_0"),
                Sprites.get("holo", "holo_sign_glyphs_1"), Sprites.get("holo", "holo_sign_glyphs_2")};
    }

    @Override
    protected void build(HoloSignBlockEntity be, float partialTick, QuadBuffer out, int light) {
        BlockState state = be.getBlockState();
        if (!state.hasProperty(BhcProperties.FACING)) return;
        DisplayState st = be.display();
        boolean hasDisplay = !st.isBlank();
        // Display text wraps to at most LINE_LENGTH columns and two rows.
        List<String> lines = hasDisplay ? HoloText.wrap(st.text(), HoloText.LINE_LENGTH, 2)
                : List.of(be.line(0), be.line(1));
        // With no display and both lines empty, nothing is drawn, not even the backing.
        if (!hasDisplay && lines.get(0).isEmpty() && lines.get(1).isEmpty()) return;
        int rgb = hasDisplay && st.colour() >= 0 ? st.colour() : TEXT;
        int a = Text.opaque(rgb);
        TextureAtlasSprite[] pages = signPages();
        out.push().blockRotateY(frontRotation(state.getValue(BhcProperties.FACING)));
        // The text plane lies 0.0009375 in front of the backing plane, so glyphs draw over the
        // slab without z-fighting.
        float z = 0.501875f;
        // Backing slab in the default tint, partly transparent.
        out.panelZ(Mode.TRANSLUCENT, Sprites.get("holo", "holo_sign_backing"), 0f, 1f, 5f / 16f, 1f,
                0.5009375f, 0f, 1f, 0f, 11f / 16f, 0xB0000000 | (Text.opaque(TEXT) & 0xFFFFFF), QuadBuffer.FULL_BRIGHT);
        float textX0 = 1f / 16f, textW = 14f / 16f;
        if (hasDisplay && st.icon() >= 0) { // icon box at the slab's left edge
            int icon = st.icon();
            float sz = 7f / 16f, gap = 1f / 16f;
            // The icon index picks a cell a quarter of the texture wide in a four-wide grid: icon
            // 5 gives iu = 1 * 8/32 = 0.25 and iv = 0.25.
            float iu = (icon % 4) * 8 / 32f, iv = (icon / 4) * 8 / 32f;
            out.panelZ(Mode.TRANSLUCENT, Sprites.get("holo", "holo_sign_icons"),
                    textX0, textX0 + sz, 7f / 16f, 7f / 16f + sz, z, iu, iu + 0.25f, iv, iv + 0.25f, a, QuadBuffer.FULL_BRIGHT);
            textX0 += sz + gap;
            // With an icon, the text area narrows from 14/16 to 6/16.
            textW -= sz + gap; // text fits within the area past the icon
        }
        float[] tops = {14.5f / 16f, 10f / 16f};
        // Math.min also copes with a wrapped list shorter than two lines.
        for (int i = 0; i < Math.min(2, lines.size()); i++) {
            String line = lines.get(i);
            if (line.isEmpty()) continue;
            // Glyphs are four texels wide: across 14/16, a 5-character line gets 0.875 / 20 =
            // 0.04375, the cap, and a 10-character line gets 0.021875.
            float texel = Math.min(0.04375f, textW / (line.length() * 4));
            float lx = textX0 + (textW - Text.width(line.length(), texel)) / 2f;
            Text.draw(out, Mode.TRANSLUCENT, pages, c -> HoloText.signGlyph((char) c), line, lx, tops[i], texel, 1, z, a, QuadBuffer.FULL_BRIGHT);
        }
        out.pop();
    }
}
