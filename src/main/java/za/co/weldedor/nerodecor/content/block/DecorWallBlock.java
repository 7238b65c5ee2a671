/*
 * Gives the vanilla wall a dye colour. WallBlock's state definition and default are kept and COLOR
 * is added to them, so posts, side heights and waterlogging behave as for any wall.
 */
package za.co.weldedor.nerodecor.content.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.WallBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

import za.co.weldedor.nerodecor.content.DecorColor;
import za.co.weldedor.nerodecor.content.DecorProperties;

/** The paintable décor wall (posts and sides joining its neighbours), starting {@link DecorColor#NATURAL}. */
public class DecorWallBlock extends WallBlock {
    public DecorWallBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // defaultBlockState is the default the parent constructor registered, so its post, side
        // and waterlogged values stay and only the colour is set.
        registerDefaultState(defaultBlockState().setValue(DecorProperties.COLOR, DecorColor.NATURAL));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        // The parent's properties must be added here, because its constructor sets them on its
        // default state and would fail without them.
        builder.add(DecorProperties.COLOR);
    }
}
