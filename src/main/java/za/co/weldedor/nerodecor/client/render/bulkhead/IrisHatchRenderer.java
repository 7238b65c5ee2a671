/*
 * Draws the iris hatch's six blades while DoorRenders.openness is non-negative. After mounting
 * onto the block's FACE, each blade is a full-block square turned about its own center by its
 * 60-degree slot plus up to 55 degrees, while its center is pushed outward along a direction 30
 * degrees past that slot.
 */
package za.co.weldedor.nerodecor.client.render.bulkhead;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.world.level.block.state.BlockState;

import za.co.weldedor.nerodecor.client.render.bhc.BhcRenderer;
import za.co.weldedor.nerodecor.client.render.bhc.QuadBuffer;
import za.co.weldedor.nerodecor.client.render.bhc.Sprites;
import za.co.weldedor.nerodecor.content.block.bulkhead.BhcProperties;
import za.co.weldedor.nerodecor.content.block.bulkhead.DoorAnimBlockEntity;
import za.co.weldedor.nerodecor.content.block.bulkhead.IrisHatchBlock;

/** Six blades rotating and sliding outward from the center, closed (0) to open (1). */
public class IrisHatchRenderer extends BhcRenderer<DoorAnimBlockEntity> {

    public IrisHatchRenderer(BlockEntityRendererProvider.Context ctx) {}

    @Override
    protected void build(DoorAnimBlockEntity be, float partialTick, QuadBuffer out, int light) {
        float o = DoorRenders.openness(be, partialTick, IrisHatchBlock.DURATION);
        BlockState state = be.getBlockState();
        if (o < 0.0f || !state.hasProperty(BhcProperties.FACE)) {
            return;
        }
        TextureAtlasSprite blade = Sprites.get("bulkhead", "iris_hatch_blade");
        float y = DoorRenders.px(1.5f);

        out.push().mount(state.getValue(BhcProperties.FACE));
        for (int i = 0; i < 6; i++) {
            // At o = 1, blade 0 is turned 55 degrees and blade 1 is turned 115 degrees.
            float angle = i * 60f + o * 55f;
            double rad = Math.toRadians(i * 60f + 30f);
            float push = DoorRenders.px(5.5f) * o; // the pivot slides outward as the hatch opens
            // Moving to the shifted pivot, rotating, then stepping back half a block spins the
            // square about its own center. At o = 1, blade 0's center moves about 0.30 in x and
            // 0.17 in z.
            out.push().translate(0.5f + (float) Math.cos(rad) * push, 0f, 0.5f + (float) Math.sin(rad) * push)
                    .rotateY(angle).translate(-0.5f, 0f, -0.5f);
            // Each blade sits 0.0005 higher than the one before it, so the overlapping coplanar
            // squares do not z-fight.
            out.rectY(QuadBuffer.Mode.CUTOUT, blade, 0f, 0f, 1f, 1f, y + i * 0.0005f, 0f, 0f, 1f, 1f, -1, light, true);
            out.pop();
        }
        out.pop();
    }
}
