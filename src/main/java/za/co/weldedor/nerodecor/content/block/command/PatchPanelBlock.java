/*
 * A flat panel that sets LEFT and RIGHT from same-facing panels beside it, both at placement and
 * after any horizontal neighbour change. Its facing comes from the clicked face when that face is
 * horizontal, and from FacingBlock otherwise.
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

/** A self-joining patch panel: it links to same-facing panels directly left and right of it. */
public class PatchPanelBlock extends FacingBlock {
    public PatchPanelBlock(BlockBehaviour.Properties props) {
        // The shape is a 3-deep plate at z 13 to 16, turned to FACING by FacingBlock's shape code.
        super(props, BhcShapes.box(0, 0, 13, 16, 16, 16));
        // Starting from FacingBlock's default, both side flags begin unlinked.
        registerDefaultState(defaultBlockState().setValue(BhcProperties.LEFT, false).setValue(BhcProperties.RIGHT, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(BhcProperties.LEFT, BhcProperties.RIGHT);
    }

    private boolean joins(BlockState state, BlockState other) {
        // A panel facing another way, or any other block, does not join.
        return other.is(this) && other.getValue(BhcProperties.FACING) == state.getValue(BhcProperties.FACING);
    }

    private BlockState links(BlockState state, BlockGetter level, BlockPos pos) {
        Direction f = state.getValue(BhcProperties.FACING);
        // Only the two sides given by BhcProperties.leftOf and rightOf are checked, so panels
        // above or below never link.
        return state.setValue(BhcProperties.LEFT, joins(state, level.getBlockState(pos.relative(BhcProperties.leftOf(f)))))
                .setValue(BhcProperties.RIGHT, joins(state, level.getBlockState(pos.relative(BhcProperties.rightOf(f)))));
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // Clicking a horizontal face takes that face's direction; otherwise face the placer.
        Direction face = ctx.getClickedFace();
        // Example: clicking the EAST face of a block gives FACING EAST. Clicking a top or bottom
        // face falls back to facing opposite the player's look.
        BlockState state = face.getAxis().isHorizontal()
                ? defaultBlockState().setValue(BhcProperties.FACING, face)
                : super.getStateForPlacement(ctx);
        return links(state, ctx.getLevel(), ctx.getClickedPos());
    }

    @Override
    protected BlockState updateLinks(BlockState state, LevelReader level, BlockPos pos, Direction dir,
                                     BlockPos nPos, BlockState nState) {
        // Vertical changes cannot alter either flag, so the state is kept.
        return dir.getAxis().isHorizontal() ? links(state, level, pos) : state;
    }
}
