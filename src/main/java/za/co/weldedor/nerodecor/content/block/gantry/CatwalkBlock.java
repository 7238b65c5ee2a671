/*
 * Provides a thin catwalk deck that keeps one boolean per horizontal side, true when the neighbour
 * on that side is the same block. Placement checks all four sides, and each horizontal neighbour
 * update rewrites the flag for that side. Rotation and mirroring hand the flags to ModelShapes so
 * they move with the block. The flags never change the shape, which is the same deck for every
 * state.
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

/** Catwalk deck that records, per horizontal side, whether the neighbour there
 * is another catwalk. */
public class CatwalkBlock extends ShapedBlock {

    /**
     * A 3-pixel slab at the top of the block, from y 13 to 16, covering the full footprint.
     */
    private static final VoxelShape DECK = ModelShapes.box(0, 13, 0, 16, 16, 16);

    public CatwalkBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Starts with no sides joined.
        registerDefaultState(defaultBlockState()
                .setValue(BlockStateProperties.NORTH, false)
                .setValue(BlockStateProperties.EAST, false)
                .setValue(BlockStateProperties.SOUTH, false)
                .setValue(BlockStateProperties.WEST, false));
        bakeShapes();
    }

    @Override
    protected void createBlockStateDefinition(
            StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(BlockStateProperties.NORTH, BlockStateProperties.EAST,
                BlockStateProperties.SOUTH, BlockStateProperties.WEST);
    }

    @Override
    protected VoxelShape shape(BlockState state) {
        return DECK;
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockGetter level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        BlockState state = defaultBlockState();
        // Direction.Plane.HORIZONTAL yields the four compass directions. The property that
        // ModelShapes.side returns for each must be one of the four added in
        // createBlockStateDefinition.
        for (Direction d : Direction.Plane.HORIZONTAL)
            state = state.setValue(ModelShapes.side(d),
                    level.getBlockState(pos.relative(d)).is(this));
        return state;
    }

    @Override
    protected BlockState onNeighbourShape(BlockState state, LevelReader level,
            BlockPos pos, Direction direction, BlockPos neighbourPos,
            BlockState neighbourState) {
        // Up and down updates return the state unchanged, so stacking catwalks sets no flag.
        return direction.getAxis().isHorizontal()
                ? state.setValue(ModelShapes.side(direction), neighbourState.is(this))
                : state;
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return ModelShapes.rotateSides(state, rotation);
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        return ModelShapes.mirrorSides(state, mirror);
    }
}
