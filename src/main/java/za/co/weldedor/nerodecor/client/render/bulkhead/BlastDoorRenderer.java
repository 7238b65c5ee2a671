package za.co.weldedor.nerodecor.client.render.bulkhead;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.world.level.block.state.BlockState;

import za.co.weldedor.nerodecor.client.render.bhc.BhcRenderer;
import za.co.weldedor.nerodecor.client.render.bhc.QuadBuffer;
import za.co.weldedor.nerodecor.client.render.bhc.Sprites;
import za.co.weldedor.nerodecor.content.block.bulkhead.BhcProperties;
import za.co.weldedor.nerodecor.content.block.bulkhead.BlastDoorBlock;
import za.co.weldedor.nerodecor.content.block.bulkhead.DoorAnimBlockEntity;

/** Nine panel tiles (middle row emissive) split into two leaves sliding apart as the door opens. */
public class BlastDoorRenderer extends BhcRenderer<DoorAnimBlockEntity> {

    public BlastDoorRenderer(BlockEntityRendererProvider.Context ctx) {}

    /**
     * Each leaf slides 21px at full openness, so shift runs from 0 to 21.
     */
    private static final float TRAVEL = 21.0f;
    /**
     * Rows span 3-45px over a 3-block-tall frame; vertical coordinates are flipped with 32 - px,
     * so row 0 sits at the top.
     */
    private static final int[][] ROWS = {{3, 16, 0}, {16, 32, 1}, {32, 45, 2}}; // y0px, y1px, sprite row top->bottom
    /**
     * Left leaf covers 3-24px; its second column is a partial 8px slice of sprite column 1.
     */
    private static final int[][] LEFT = {{3, 16, 0}, {16, 24, 1}};  // px columns 3-16, 16-24 -> sprite columns 0,1
    /**
     * Right leaf covers 24-45px, taking the other half of sprite column 1, so the two leaves meet
     * at 24px when closed.
     */
    private static final int[][] RIGHT = {{24, 32, 1}, {32, 45, 2}}; // px columns 24-32, 32-45 -> sprite columns 1,2

    @Override
    protected double reach() {
        return 1.0D;
    }

    @Override
    protected void build(DoorAnimBlockEntity be, float partialTick, QuadBuffer out, int light) {
        // A negative openness means there is nothing to animate, and the method draws nothing.
        float o = DoorRenders.openness(be, partialTick, BlastDoorBlock.DURATION);
        BlockState state = be.getBlockState();
        if (o < 0.0f || !state.hasProperty(BhcProperties.PART)) {
            return;
        }
        // Only indices 3-5, the middle row, get a glow sprite; the other glow slots stay null and
        // are read only when r == 1.
        TextureAtlasSprite[] tiles = new TextureAtlasSprite[9];
        TextureAtlasSprite[] glows = new TextureAtlasSprite[9];
        for (int c = 0; c < 9; c++) {
            tiles[c] = Sprites.get("bulkhead", "blast_door_" + c);
            if (c >= 3 && c <= 5) {
                glows[c] = Sprites.get("bulkhead", "blast_door_" + c + "_glow");
            }
        }
        TextureAtlasSprite edge = Sprites.get("bulkhead", "blast_door_edge");

        // The left leaf gets +shift and the right -shift, so they move apart symmetrically.
        float shift = TRAVEL * o;
        out.push().blockRotateY(DoorRenders.yRot(state.getValue(BhcProperties.FACING)));
        // each leaf is clipped so it never slides past the opposite side
        panel(out, LEFT, shift, -1000f, 29f, tiles, glows, edge, light);
        // Clip limits 29 and -13 are x positions in the rotated frame; ±1000 means that side is
        // unclipped.
        panel(out, RIGHT, -shift, -13f, 1000f, tiles, glows, edge, light);
        out.pop();
    }

    private static void panel(QuadBuffer out, int[][] cols, float shift, float clipLo, float clipHi,
                              TextureAtlasSprite[] tiles, TextureAtlasSprite[] glows, TextureAtlasSprite edge, int light) {
        for (int[] col : cols) {
            // sprite column c faces the negative z side; the mirrored column cb faces the positive z side
            int d0 = col[0], d1 = col[1], c = col[2], cb = 2 - c;
            // Pixel columns are mirrored into x with 32 - d; for example, column 3-16 at shift 0
            // gives x 16..29.
            float xa = 32 - d1 + shift;
            float xb = 32 - d0 + shift;
            float lo = Math.max(xa, clipLo);
            float hi = Math.min(xb, clipHi);
            // Columns clipped to nearly zero width are skipped so no degenerate quads are emitted.
            if (hi - lo < 0.01f) {
                continue;
            }
            for (int[] row : ROWS) {
                int e0 = row[0], e1 = row[1], r = row[2];
                float yb = 32 - e1, yt = 32 - e0;
                // v is taken within the row's own 16px sprite cell; for example, row 2 (32-45)
                // gives v 0..0.8125.
                float vT = (e0 - 16 * r) / 16f, vB = (e1 - 16 * r) / 16f;
                // clipped x maps to sprite u linearly: u = (32 - (x - shift) - 16c) / 16
                float nuHi = (32 - (hi - shift) - 16 * c) / 16f, nuLo = (32 - (lo - shift) - 16 * c) / 16f;
                // The back face uses the mirrored column cb and runs u in the opposite direction
                // to x, so the texture reads correctly from the positive z side.
                float suLo = (lo - shift + 16 - 16 * cb) / 16f, suHi = (hi - shift + 16 - 16 * cb) / 16f;
                int fr = r * 3 + c, bk = r * 3 + cb;
                float x0 = DoorRenders.px(lo), x1 = DoorRenders.px(hi);
                float y0 = DoorRenders.px(yb), y1 = DoorRenders.px(yt);
                float zn = 0.3125f, zs = 0.6875f;
                out.panelZ(QuadBuffer.Mode.CUTOUT, tiles[fr], x1, x0, y0, y1, zn, nuHi, nuLo, vT, vB, -1, light);
                out.panelZ(QuadBuffer.Mode.CUTOUT, tiles[bk], x0, x1, y0, y1, zs, suLo, suHi, vT, vB, -1, light);
                if (r == 1) { // only the middle row carries the emissive overlay
                    // The glow is drawn full-bright; the 0.001 offset pushes the glow just
                    // outside the face to avoid z-fighting.
                    out.panelZ(QuadBuffer.Mode.CUTOUT, glows[fr], x1, x0, y0, y1, zn - 0.001f, nuHi, nuLo, vT, vB, -1, QuadBuffer.FULL_BRIGHT);
                    out.panelZ(QuadBuffer.Mode.CUTOUT, glows[bk], x0, x1, y0, y1, zs + 0.001f, suLo, suHi, vT, vB, -1, QuadBuffer.FULL_BRIGHT);
                }
                // edge faces closing the tile's ends, top and bottom
                out.panelX(QuadBuffer.Mode.CUTOUT, edge, zn, zs, y0, y1, x0, 0.25f, 0.75f, 0.25f, 0.75f, -1, light);
                out.panelX(QuadBuffer.Mode.CUTOUT, edge, zs, zn, y0, y1, x1, 0.25f, 0.75f, 0.25f, 0.75f, -1, light);
                out.rectY(QuadBuffer.Mode.CUTOUT, edge, x0, zn, x1, zs, y1, 0.25f, 0.25f, 0.75f, 0.75f, -1, light, true);
                out.rectY(QuadBuffer.Mode.CUTOUT, edge, x0, zn, x1, zs, y0, 0.25f, 0.25f, 0.75f, 0.75f, -1, light, true);
            }
        }
    }
}
