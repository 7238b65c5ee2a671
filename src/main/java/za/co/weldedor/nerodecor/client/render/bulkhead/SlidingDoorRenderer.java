/*
 * Draws one half of a sliding door leaf, shortening it from the free end toward the hinge side as
 * openness grows. The leaf has two faces 3px apart, each covered by a full-bright glow overlay
 * placed just outside it, plus a jamb strip that closes the free end. For a RIGHT hinge the frame
 * is mirrored in x, so the same geometry serves both hinge sides.
 */
package za.co.weldedor.nerodecor.client.render.bulkhead;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

import za.co.weldedor.nerodecor.client.render.bhc.BhcRenderer;
import za.co.weldedor.nerodecor.client.render.bhc.QuadBuffer;
import za.co.weldedor.nerodecor.client.render.bhc.Sprites;
import za.co.weldedor.nerodecor.content.block.bulkhead.DoorAnimBlockEntity;
import za.co.weldedor.nerodecor.content.block.bulkhead.SlidingDoorBlock;

/** The leaf sliding toward its hinge side as the door opens, truncated at its free end. */
public class SlidingDoorRenderer extends BhcRenderer<DoorAnimBlockEntity> {

    public SlidingDoorRenderer(BlockEntityRendererProvider.Context ctx) {}

    @Override
    protected void build(DoorAnimBlockEntity be, float partialTick, QuadBuffer out, int light) {
        float o = DoorRenders.openness(be, partialTick, SlidingDoorBlock.DURATION);
        BlockState state = be.getBlockState();
        if (o < 0.0f || !(state.getBlock() instanceof SlidingDoorBlock)) {
            return;
        }
        boolean lower = state.getValue(SlidingDoorBlock.HALF) == DoubleBlockHalf.LOWER;
        String half = lower ? "lower" : "upper";
        TextureAtlasSprite leaf = Sprites.get("bulkhead", "sliding_door_leaf_" + half);
        TextureAtlasSprite glow = Sprites.get("bulkhead", "sliding_door_leaf_" + half + "_glow");
        TextureAtlasSprite jamb = Sprites.get("bulkhead", "sliding_door_jamb");

        float y0 = lower ? 1f : 0f;
        float y1 = lower ? 16f : 14f;
        float x0 = 2f;                  // hinge-side end
        // When closed, the free end is at 16px and the leaf is 14px wide. When fully open, the
        // free end is at 4px, leaving 2px.
        float x1 = 16f - 12f * o;       // free end
        // The u span equals the leaf width in sprite units, so the texture is cut off rather than
        // squeezed. It is 0.875 when closed and 0.125 when open.
        float w = (x1 - x0) / 16f;
        // For the lower half v runs from 0 to 15/16, and for the upper half it runs from 2/16 to
        // 1.
        float v0 = (16f - y1) / 16f, v1 = (16f - y0) / 16f;

        out.push().blockRotateY(DoorRenders.yRot(state.getValue(SlidingDoorBlock.FACING)));
        if (state.getValue(SlidingDoorBlock.HINGE) == DoorHingeSide.RIGHT) {
            // Maps x to 1 - x, mirroring the leaf so it shrinks toward the opposite side.
            out.translate(1f, 0f, 0f).scale(-1f, 1f, 1f);
        }
        float ax = DoorRenders.px(x0), bx = DoorRenders.px(x1), by = DoorRenders.px(y0), ty = DoorRenders.px(y1);
        for (float z : new float[]{DoorRenders.px(6.5f), DoorRenders.px(9.5f)}) {
            out.panelZ(QuadBuffer.Mode.CUTOUT, leaf, bx, ax, by, ty, z, 0f, w, v0, v1, -1, light);
            // The glow on the 6.5px face moves to smaller z and the glow on the 9.5px face moves
            // to larger z, each by 0.001 outward.
            out.panelZ(QuadBuffer.Mode.CUTOUT, glow, bx, ax, by, ty, z + (z < 0.5f ? -0.001f : 0.001f), 0f, w, v0, v1, -1, QuadBuffer.FULL_BRIGHT);
        }
        // end face of the leaf at its free edge
        out.panelX(QuadBuffer.Mode.CUTOUT, jamb, DoorRenders.px(6.5f), DoorRenders.px(9.5f),
                by, ty, bx, 0.5f, 0.6875f, v0, v1, -1, light);
        out.pop();
    }
}
