/*
 * A full-block rack that sets UP and DOWN from same-facing racks directly above and below it. The
 * flags are set at placement and again after any vertical neighbour change. Its facing comes from
 * FacingBlock, towards the placer.
 */
package za.co.weldedor.nerodecor.content.block.command;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

import za.co.weldedor.nerodecor.content.block.bulkhead.BhcProperties;
import za.co.weldedor.nerodecor.content.block.bulkhead.BhcShapes;

/** A self-stacking server rack: a full block that links to same-facing racks directly above and below. */
public class RackBlock extends FacingBlock {
    public RackBlock(BlockBehaviour.Properties props) {
        // With this full box, every state has the same full-cube outline.
        super(props, BhcShapes.box(0, 0, 0, 16, 16, 16));
        registerDefaultState(defaultBlockState().setValue(BhcProperties.UP, false).setValue(BhcProperties.DOWN, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(BhcProperties.UP, BhcProperties.DOWN);
    }

    private boolean joins(BlockState state, BlockState other) {
        // Racks stacked with different facings stay unlinked.
        return other.is(this) && other.getValue(BhcProperties.FACING) == state.getValue(BhcProperties.FACING);
    }

    private BlockState links(BlockState state, BlockGetter level, BlockPos pos) {
        // Example: a rack with a same-facing rack below it and none above gets UP false and DOWN
        // true.
        return state.setValue(BhcProperties.UP, joins(state, level.getBlockState(pos.above())))
                .setValue(BhcProperties.DOWN, joins(state, level.getBlockState(pos.below())));
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        return links(super.getStateForPlacement(ctx), ctx.getLevel(), ctx.getClickedPos());
    }

    @Override
    protected BlockState updateLinks(BlockState state, LevelReader level, BlockPos pos, Direction dir,
                                     BlockPos nPos, BlockState nState) {
        // Only Y-axis changes recompute the flags, since horizontal neighbours cannot affect them.
        return dir.getAxis() == Direction.Axis.Y ? links(state, level, pos) : state;
    }
}
