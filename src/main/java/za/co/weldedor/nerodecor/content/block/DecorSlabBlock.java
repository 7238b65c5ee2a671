/*
 * Gives the vanilla slab a dye colour. SlabBlock's state definition and default are kept and COLOR
 * is added to them, so bottom, top and double slabs and waterlogging behave as for any slab.
 */
package za.co.weldedor.nerodecor.content.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

import za.co.weldedor.nerodecor.content.DecorColor;
import za.co.weldedor.nerodecor.content.DecorProperties;

/** The paintable décor slab (bottom, top or double), starting {@link DecorColor#NATURAL}. */
public class DecorSlabBlock extends SlabBlock {
    public DecorSlabBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // defaultBlockState is the parent's default, a bottom slab, so this call changes only the
        // colour.
        registerDefaultState(defaultBlockState().setValue(DecorProperties.COLOR, DecorColor.NATURAL));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        // Adding the parent's properties first keeps its type and waterlogged properties; its
        // constructor sets them and would fail without them.
        builder.add(DecorProperties.COLOR);
    }
}
