package za.co.weldedor.nerodecor.content.block;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import za.co.weldedor.nerodecor.client.ctm.CtmStyle;
import za.co.weldedor.nerodecor.content.DecorColor;
import za.co.weldedor.nerodecor.content.NeonFold;

/**
 * A neon strip shim in a single dye. On placement it resolves to whatever
 * neon cube state {@link NeonFold} picks for its surroundings.
 */
public class NeonShimBlock extends DecorCubeBlock {

    private final DecorColor dye;

    public NeonShimBlock(BlockBehaviour.Properties properties, Identifier ctmFamily, DecorColor dye) {
        super(properties, ctmFamily, CtmStyle.STRIP);
        this.dye = dye;
    }

    public DecorColor dye() {
        return dye;
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The returned state belongs to whatever NeonFold chooses, not to this block, so the shim
        // itself never ends up in the world through placement.
        return NeonFold.cubeFor(
                dye, context.getLevel(), context.getClickedPos());
    }
}
