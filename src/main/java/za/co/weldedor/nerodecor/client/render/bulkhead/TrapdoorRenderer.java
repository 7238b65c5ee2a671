/*
 * Draws the pressure trapdoor as a 3px-thick slab with top, bottom and four side faces, swung
 * about one edge by 90 degrees times openness. When no animation applies, the slab is drawn only
 * if the block is open, and then it is fully swung. Top-half blocks are mirrored vertically, so
 * the slab sits against the ceiling and its swing is mirrored with it.
 */
package za.co.weldedor.nerodecor.client.render.bulkhead;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Half;

import za.co.weldedor.nerodecor.client.render.bhc.BhcRenderer;
import za.co.weldedor.nerodecor.client.render.bhc.QuadBuffer;
import za.co.weldedor.nerodecor.client.render.bhc.Sprites;
import za.co.weldedor.nerodecor.content.block.bulkhead.BhcProperties;
import za.co.weldedor.nerodecor.content.block.bulkhead.DoorAnimBlockEntity;
import za.co.weldedor.nerodecor.content.block.bulkhead.PressureTrapdoorBlock;

/** The trapdoor slab swinging about its hinge edge. */
public class TrapdoorRenderer extends BhcRenderer<DoorAnimBlockEntity> {

    public TrapdoorRenderer(BlockEntityRendererProvider.Context ctx) {}

    @Override
    protected void build(DoorAnimBlockEntity be, float partialTick, QuadBuffer out, int light) {
        float o = DoorRenders.openness(be, partialTick, PressureTrapdoorBlock.DURATION);
        BlockState state = be.getBlockState();
        // A negative openness does not end drawing here, because an idle open trapdoor is still
        // drawn below.
        if (!state.hasProperty(PressureTrapdoorBlock.HALF)) {
            return;
        }
        if (o < 0.0f) {
            if (!state.getValue(PressureTrapdoorBlock.OPEN)) {
                return; // not animating and shut: nothing to draw
            }
            o = 1f; // not animating but open: draw fully open
        }
        TextureAtlasSprite top = Sprites.get("bulkhead", "pressure_trapdoor_top");
        TextureAtlasSprite bottom = Sprites.get("bulkhead", "pressure_trapdoor_bottom");
        TextureAtlasSprite side = Sprites.get("bulkhead", "pressure_trapdoor_side");

        out.push().blockRotateY(DoorRenders.yRot(state.getValue(BhcProperties.FACING)));
        if (state.getValue(PressureTrapdoorBlock.HALF) == Half.TOP) {
            // Maps y to 1 - y, placing the slab at the block's top.
            out.translate(0f, 1f, 0f).scale(1f, -1f, 1f);
        }
        out.translate(0f, 0f, 1f).rotateX(90f * o).translate(0f, 0f, -1f); // hinge along the z = 1 edge

        // Before the swing the slab spans y from 0 to 3px. After a full swing it stands vertical
        // along the z = 1 edge.
        float h = DoorRenders.px(3f);
        out.rectY(QuadBuffer.Mode.CUTOUT, top, 0f, 0f, 1f, 1f, h, 0f, 0f, 1f, 1f, -1, light, false);
        out.rectY(QuadBuffer.Mode.CUTOUT, bottom, 0f, 0f, 1f, 1f, 0f, 0f, 0f, 1f, 1f, -1, light, true);
        // side faces use the top 3px of the side sprite
        float sv = 3f / 16f;
        // The two panelZ calls close the z = 1 and z = 0 ends, and the two panelX calls close the
        // x = 0 and x = 1 ends. Each end spans the full width and the 3px height.
        out.panelZ(QuadBuffer.Mode.CUTOUT, side, 0f, 1f, 0f, h, 1f, 0f, 1f, 0f, sv, -1, light);
        out.panelZ(QuadBuffer.Mode.CUTOUT, side, 1f, 0f, 0f, h, 0f, 0f, 1f, 0f, sv, -1, light);
        out.panelX(QuadBuffer.Mode.CUTOUT, side, 0f, 1f, 0f, h, 0f, 0f, 1f, 0f, sv, -1, light);
        out.panelX(QuadBuffer.Mode.CUTOUT, side, 1f, 0f, 0f, h, 1f, 0f, 1f, 0f, sv, -1, light);
        out.pop();
    }
}
