/*
 * Draws one stacked shutter cell's curtain as two parallel vertical panels 2px apart. The bottom
 * edge rises with openness while the top stays fixed. A cell with no link above is treated as the
 * top cell and gets a shorter curtain. A cell with no link below uses the foot sprite. The panels
 * are turned 90 degrees unless AXIS is X.
 */
package za.co.weldedor.nerodecor.client.render.bulkhead;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

import za.co.weldedor.nerodecor.client.render.bhc.BhcRenderer;
import za.co.weldedor.nerodecor.client.render.bhc.QuadBuffer;
import za.co.weldedor.nerodecor.client.render.bhc.Sprites;
import za.co.weldedor.nerodecor.content.block.bulkhead.BhcProperties;
import za.co.weldedor.nerodecor.content.block.bulkhead.DoorAnimBlockEntity;
import za.co.weldedor.nerodecor.content.block.bulkhead.ShutterBlock;

/** The curtain retracting upward. */
public class ShutterRenderer extends BhcRenderer<DoorAnimBlockEntity> {

    public ShutterRenderer(BlockEntityRendererProvider.Context ctx) {}

    @Override
    protected void build(DoorAnimBlockEntity be, float partialTick, QuadBuffer out, int light) {
        float o = DoorRenders.openness(be, partialTick, ShutterBlock.DURATION);
        BlockState state = be.getBlockState();
        if (o < 0.0f || !state.hasProperty(ShutterBlock.AXIS)) {
            return;
        }
        boolean top = !state.getValue(BhcProperties.POS_LINK);
        boolean foot = !state.getValue(BhcProperties.NEG_LINK);
        float h = top ? 12f : 16f; // the top cell's curtain is only 12px tall
        // For a full cell at o = 0.25, the bottom edge sits at 4px, leaving 12px of curtain.
        float y0 = h * o;
        // At o = 1 the remaining height is zero, so no flat quad is emitted.
        if (h - y0 < 0.05f) {
            return; // fully retracted
        }
        TextureAtlasSprite curtain = Sprites.get("bulkhead", foot ? "shutter_foot" : "shutter");

        out.push().blockRotateY(state.getValue(ShutterBlock.AXIS) == Direction.Axis.X ? 0f : 90f);
        // show the bottom part of the sprite over the remaining visible height
        float vTop = 1f - (h - y0) / 16f;
        for (float z : new float[]{DoorRenders.px(7f), DoorRenders.px(9f)}) {
            out.panelZ(QuadBuffer.Mode.CUTOUT, curtain, DoorRenders.px(1f), DoorRenders.px(15f),
                    DoorRenders.px(y0), DoorRenders.px(h), z, 0.0625f, 0.9375f, vTop, 1f, -1, light);
        }
        out.pop();
    }
}
