package za.co.weldedor.nerodecor.client.render.command;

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
import za.co.weldedor.nerodecor.content.block.command.WallScreenBlock;
import za.co.weldedor.nerodecor.content.block.command.WallScreenBlockEntity;
import za.co.weldedor.nerodecor.content.block.holo.DisplayState;
import za.co.weldedor.nerodecor.content.block.holo.HoloText;

/** A multi-block wall display: an optional icon and centred, wrapped text. */
public class WallScreenRenderer extends BhcRenderer<WallScreenBlockEntity> {

    private static final int TEXT = 0x9FE8FF;
    /** Candidate glyph pixel sizes in sixteenths of a block, largest first, so short strings render large. */
    private static final float[] TEXELS = {2f, 1.5f, 1f, 0.75f, 0.5f, 0.375f, 0.25f};

    public WallScreenRenderer(BlockEntityRendererProvider.Context ctx) {}

    @Override protected int viewDistance() { return 64; }
    @Override protected double reach() { return 16.0; }

    @Override
    protected void build(WallScreenBlockEntity be, float partialTick, QuadBuffer out, int light) {
        DisplayState st = be.display();
        BlockState state = be.getBlockState();
        // Draws only from the anchor block of a multi-block screen, so the text appears once
        // rather than once per block.
        if (st.isBlank() || be.getLevel() == null || !state.hasProperty(BhcProperties.FACING)
                || !WallScreenBlock.isAnchor(be.getLevel(), be.getBlockPos(), state)) return;
        Direction facing = state.getValue(BhcProperties.FACING);
        int[] sz = WallScreenBlock.size(be.getLevel(), be.getBlockPos(), state);
        // Faces point sx towards the wall, so mirror the +X-relative x range.
        boolean plus = facing == Direction.NORTH || facing == Direction.EAST;
        // North and east facings start the span at 0, the others mirror it so the span ends at 1.
        float x0 = plus ? 0f : 1f - sz[0], x1 = x0 + sz[0];
        float bezelInset = 1.5f / 16f;       // in blocks
        float x = x1 - bezelInset, y = sz[1] - bezelInset, z = 0.874375f;
        float usable = sz[0] - 2f * bezelInset, usableH = sz[1] - 2f * bezelInset;
        int rgb = st.colour() >= 0 ? st.colour() : TEXT;
        int a = Text.opaque(rgb);
        TextureAtlasSprite[] pages = {Sprites.get("command", "wall_screen_font_0"),
                Sprites.get("command", "wall_screen_font_1")};

        out.push().blockRotateY(switch (facing) {
            case EAST -> 90f; case SOUTH -> 180f; case WEST -> 270f; default -> 0f; });

        // Pick the largest text size that wraps the message fully within the
        // panel, shrinking step by step.
        float texel = 0f;
        java.util.List<String> lines = java.util.List.of();
        float textW = usable;
        for (float size : TEXELS) {
            float t = size / 16f;
            float iconW = st.icon() >= 0 ? 7f * t : 0f;     // icon box + gap
            // Each glyph takes four glyph pixels of advance; adding one texel lets the last glyph
            // drop its trailing gap. At a 2/16 block texel on a 3-block-wide screen (usable
            // 2.8125, no icon): (2.8125 + 0.125) / 0.5 gives 5 columns.
            int cols = (int) ((usable - iconW + t) / (4f * t));
            // Each row is six glyph pixels tall and the last row needs no gap below it, hence the
            // extra texel.
            int rows = (int) ((usableH + t) / (6f * t));
            if (cols < 1 || rows < 1) continue;
            java.util.List<String> wrapped = HoloText.wrap(st.text(), cols, rows);
            // Wrapping counts as complete only when the rejoined lines are at least as long as the
            // source, so anything dropped by the row limit forces a smaller size.
            if (String.join(" ", wrapped).length() >= st.text().length()) {
                texel = t;
                lines = wrapped;
                textW = usable - iconW;   // text wraps within this width
                break;
            }
        }
        // No size fitted, so the smallest one is used and the wrap is left to clip what it must.
        if (texel == 0f) { // text too long even for the smallest size
            texel = TEXELS[TEXELS.length - 1] / 16f;
            int cols = Math.max(1, (int) ((usable + texel) / (4f * texel)));
            int rows = Math.max(1, (int) ((usableH + texel) / (6f * texel)));
            lines = HoloText.wrap(st.text(), cols, rows);
        }
        if (st.icon() >= 0) {                // icon box at the screen's left edge
            int icon = st.icon();
            float iz = 6f * texel;           // square icon, six glyph pixels a side
            // The icon sheet is a 4x4 grid of 8-pixel cells on a 32-pixel sheet; icon 5 maps to u
            // 0.25, v 0.25.
            float iu = (icon % 4) * 8 / 32f, iv = (icon / 4) * 8 / 32f;
            out.panelZ(Mode.TRANSLUCENT, Sprites.get("holo", "holo_sign_icons"),
                    x, x - iz, y - iz, y, z, iu, iu + 0.25f, iv, iv + 0.25f, a, QuadBuffer.FULL_BRIGHT);
            x -= 7f * texel;                 // text area starts past the icon
        }
        float blockH = lines.size() * (6 * texel) - texel;
        // Centres the text block vertically; when it is taller than the panel it stays at the top
        // edge instead.
        y -= Math.max(0f, (usableH - blockH) / 2f);
        for (String line : lines) {
            float lw = Text.width(line.length(), texel);
            // x runs toward negative after the rotation, so centring subtracts the slack.
            float sx = x - Math.max(0f, (textW - lw) / 2f);  // centred, mirrored x
            Text.draw(out, Mode.TRANSLUCENT, pages, c -> HoloText.screenGlyph((char) c), line,
                    sx, y, texel, -1, z, a, QuadBuffer.FULL_BRIGHT);
            y -= 6f * texel;
        }
        out.pop();
    }
}
