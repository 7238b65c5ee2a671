/*
 * Builds a thin plate on one horizontal side, rotated from a north-facing box, that records
 * whether the block above and the block below is the same ladder with the same facing. Placement
 * takes the facing from a clicked side face. Otherwise it uses the player's direction, except that
 * a top or bottom click above another ladder continues that ladder's facing. POS_LINK holds the
 * link to the block above and NEG_LINK the link to the block below. They are set at placement by
 * withLinks and refreshed by onNeighbourShape on vertical updates only.
 */
package za.co.weldedor.nerodecor.content.block.gantry;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.shapes.VoxelShape;

public class GantryLadderBlock extends ShapedBlock {
    /**
     * The plate spans z 13 to 16, the south edge of the block, and x 2 to 14, leaving a 2-unit gap
     * on each side.
     */
    private static final VoxelShape NORTH = ModelShapes.box(2, 0, 13, 14, 16, 16);

    public GantryLadderBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState()
                .setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH)
                .setValue(AxisLinkBlock.POS_LINK, false)
                .setValue(AxisLinkBlock.NEG_LINK, false));
        bakeShapes();
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(BlockStateProperties.HORIZONTAL_FACING, AxisLinkBlock.POS_LINK, AxisLinkBlock.NEG_LINK);
    }

    @Override
    protected VoxelShape shape(BlockState state) {
        // yRot gives 0, 90, 180 or 270 for north, east, south and west. For EAST, one quarter turn
        // maps x to 1 - z, so z 13/16..1 becomes x 0..3/16 and the plate sits on the west edge.
        return ModelShapes.rotate(NORTH, 0, ModelShapes.yRot(state.getValue(BlockStateProperties.HORIZONTAL_FACING)));
    }

    private boolean linksTo(BlockState other, Direction facing) {
        // Stacked ladders with different facings do not link.
        return other.is(this) && other.getValue(BlockStateProperties.HORIZONTAL_FACING) == facing;
    }

    private BlockState withLinks(BlockState state, BlockGetter level, BlockPos pos) {
        Direction facing = state.getValue(BlockStateProperties.HORIZONTAL_FACING);
        return state.setValue(AxisLinkBlock.POS_LINK, linksTo(level.getBlockState(pos.above()), facing))
                .setValue(AxisLinkBlock.NEG_LINK, linksTo(level.getBlockState(pos.below()), facing));
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        Direction face = context.getClickedFace();
        // A clicked side face becomes the facing directly. A top or bottom click uses the opposite
        // of the player's horizontal direction, so the plate faces the player.
        Direction facing = face.getAxis().isHorizontal() ? face : context.getHorizontalDirection().getOpposite();
        BlockState below = context.getLevel().getBlockState(context.getClickedPos().below());
        // Only vertical clicks inherit from the ladder below; a side click keeps its own face even
        // above another ladder.
        if (!face.getAxis().isHorizontal() && below.is(this)) {
            facing = below.getValue(BlockStateProperties.HORIZONTAL_FACING);
        }
        return withLinks(defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, facing),
                context.getLevel(), context.getClickedPos());
    }

    @Override
    protected BlockState onNeighbourShape(BlockState state, LevelReader level, BlockPos pos, Direction direction,
            BlockPos neighbourPos, BlockState neighbourState) {
        // Horizontal neighbours cannot affect either link.
        if (direction.getAxis() != Direction.Axis.Y) {
            return state;
        }
        Direction facing = state.getValue(BlockStateProperties.HORIZONTAL_FACING);
        // UP maps to POS_LINK and DOWN to NEG_LINK, the same pairing withLinks uses.
        return state.setValue(direction == Direction.UP ? AxisLinkBlock.POS_LINK : AxisLinkBlock.NEG_LINK,
                linksTo(neighbourState, facing));
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        // Only the facing turns; the links are vertical and keep their meaning under any
        // horizontal rotation.
        return state.setValue(BlockStateProperties.HORIZONTAL_FACING,
                rotation.rotate(state.getValue(BlockStateProperties.HORIZONTAL_FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        return state.setValue(BlockStateProperties.HORIZONTAL_FACING,
                mirror.mirror(state.getValue(BlockStateProperties.HORIZONTAL_FACING)));
    }
}
