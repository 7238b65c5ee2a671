/*
 * Provides a stair block whose only state is a horizontal facing taken from the direction the
 * placer looks. A single north-facing shape is defined once and turned about the vertical axis to
 * match the facing. Rotation and mirroring simply transform that facing.
 */
package za.co.weldedor.nerodecor.content.block.gantry;

import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Four-step stair that faces the placer's horizontal direction. */
public class CatwalkStairsBlock extends ShapedBlock {

    /**
     * Four slabs, each 4 pixels deep along Z and 4 pixels taller than the last. The lowest covers
     * z 12 to 16 up to y 4, and the full-height one covers z 0 to 4, so the stair climbs toward
     * north.
     */
    private static final VoxelShape NORTH = ModelShapes.or(
            ModelShapes.box(0, 0, 12, 16, 4, 16),
            ModelShapes.box(0, 0, 8, 16, 8, 12),
            ModelShapes.box(0, 0, 4, 16, 12, 8),
            ModelShapes.box(0, 0, 0, 16, 16, 4));

    public CatwalkStairsBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState()
                .setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH));
        bakeShapes();
    }

    @Override
    protected void createBlockStateDefinition(
            StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(BlockStateProperties.HORIZONTAL_FACING);
    }

    @Override
    protected VoxelShape shape(BlockState state) {
        // ModelShapes.yRot turns the facing into the y angle passed to ModelShapes.rotate. Every
        // facing other than NORTH gets a turned copy of the north shape.
        return ModelShapes.rotate(NORTH, 0,
                ModelShapes.yRot(state.getValue(BlockStateProperties.HORIZONTAL_FACING)));
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // getHorizontalDirection is the way the placer faces, so a player looking north gets a
        // stair that rises away from them toward north.
        return defaultBlockState()
                .setValue(BlockStateProperties.HORIZONTAL_FACING,
                        context.getHorizontalDirection());
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(BlockStateProperties.HORIZONTAL_FACING,
                rotation.rotate(state.getValue(BlockStateProperties.HORIZONTAL_FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        return state.setValue(BlockStateProperties.HORIZONTAL_FACING,
                mirror.mirror(state.getValue(BlockStateProperties.HORIZONTAL_FACING)));
    }
}
