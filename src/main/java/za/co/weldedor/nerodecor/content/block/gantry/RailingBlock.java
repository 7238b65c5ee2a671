/*
 * Builds a thin post with up to four arms toward the horizontal sides, one for each side flag that
 * is set. A flag is true when the neighbour is another railing or shows a sturdy face toward this
 * block. The flags are computed at placement and refreshed by onNeighbourShape. build makes both
 * the outline and a taller collision shape from the same flags, and ShapedBlock bakes both for
 * every state.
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

public class RailingBlock extends ShapedBlock {
    private static final VoxelShape POST = ModelShapes.box(6.5, 0, 6.5, 9.5, 16, 9.5);
    private static final VoxelShape POST_TALL = ModelShapes.box(6.5, 0, 6.5, 9.5, 24, 9.5);
    /**
     * The arm runs from the block centre to the north edge (z 0 to 8); rotating it by yRot(d)
     * points it toward d.
     */
    private static final VoxelShape ARM = ModelShapes.box(7, 0, 0, 9, 15, 8);
    /**
     * Collision parts reach 24 units, 1.5 blocks, so the railing blocks movement above its visible
     * height.
     */
    private static final VoxelShape ARM_TALL = ModelShapes.box(7, 0, 0, 9, 24, 8);

    public RailingBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState()
                .setValue(BlockStateProperties.NORTH, false)
                .setValue(BlockStateProperties.EAST, false)
                .setValue(BlockStateProperties.SOUTH, false)
                .setValue(BlockStateProperties.WEST, false));
        bakeShapes();
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(BlockStateProperties.NORTH, BlockStateProperties.EAST,
                BlockStateProperties.SOUTH, BlockStateProperties.WEST);
    }

    /**
     * The post is always present. With NORTH and EAST set, the result is the post, the unrotated
     * arm, and the arm turned 90 degrees, which maps z 0..8 to x 8..16 on the east side.
     */
    private static VoxelShape build(BlockState state, VoxelShape post, VoxelShape arm) {
        VoxelShape s = post;
        for (Direction d : Direction.Plane.HORIZONTAL) {
            if (state.getValue(ModelShapes.side(d))) {
                s = ModelShapes.or(s, ModelShapes.rotate(arm, 0, ModelShapes.yRot(d)));
            }
        }
        return s;
    }

    @Override
    protected VoxelShape shape(BlockState state) {
        return build(state, POST, ARM);
    }

    @Override
    protected VoxelShape collision(BlockState state) {
        return build(state, POST_TALL, ARM_TALL);
    }

    private boolean connects(BlockGetter level, BlockPos pos, Direction d) {
        BlockPos at = pos.relative(d);
        BlockState other = level.getBlockState(at);
        // The sturdy check looks at the neighbour's face that points back at this block,
        // d.getOpposite().
        return other.is(this) || other.isFaceSturdy(level, at, d.getOpposite());
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockState state = defaultBlockState();
        for (Direction d : Direction.Plane.HORIZONTAL) {
            state = state.setValue(ModelShapes.side(d), connects(context.getLevel(), context.getClickedPos(), d));
        }
        return state;
    }

    @Override
    protected BlockState onNeighbourShape(BlockState state, LevelReader level, BlockPos pos, Direction direction,
            BlockPos neighbourPos, BlockState neighbourState) {
        // The flag is recomputed through connects, which reads the level at pos plus direction
        // rather than neighbourState. Vertical updates are ignored.
        return direction.getAxis().isHorizontal()
                ? state.setValue(ModelShapes.side(direction), connects(level, pos, direction))
                : state;
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        // The side flags move to their rotated sides; the matching shapes come from the baked
        // tables.
        return ModelShapes.rotateSides(state, rotation);
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        return ModelShapes.mirrorSides(state, mirror);
    }
}
