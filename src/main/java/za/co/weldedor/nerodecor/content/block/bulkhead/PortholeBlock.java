package za.co.weldedor.nerodecor.content.block.bulkhead;

import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A round window set in a hull plate. {@link #AXIS} is the axis one looks through: the axis of the
 * face it was placed against, so it sits flush in a wall, floor or ceiling.
 */
public class PortholeBlock extends BhcBlock {
    /**
     * The vanilla axis property: X, Y or Z.
     */
    public static final EnumProperty<Direction.Axis> AXIS = BlockStateProperties.AXIS;

    public PortholeBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Z by default, a porthole in a wall, looked through along north and south.
        registerDefaultState(stateDefinition.any().setValue(AXIS, Direction.Axis.Z));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(AXIS);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Clicking the side of a block gives a horizontal axis; clicking a floor or ceiling gives
        // Y.
        return defaultBlockState().setValue(AXIS, context.getClickedFace().getAxis());
    }

    @Override
    protected VoxelShape computeShape(BlockState state) {
        // An 8-pixel plate across the whole face, authored to be looked through along X.
        return BhcShapes.axis(state.getValue(AXIS), BhcShapes.box(4, 0, 0, 12, 16, 16));
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        // Quarter turns swap the two horizontal axes; an upright porthole keeps Y.
        Direction.Axis axis = state.getValue(AXIS);
        // A half turn leaves an axis as it was, since an axis has no direction.
        if (axis == Direction.Axis.Y || rotation == Rotation.NONE || rotation == Rotation.CLOCKWISE_180) {
            return state;
        }
        // A quarter turn either way swaps X and Z.
        return state.setValue(AXIS, axis == Direction.Axis.X ? Direction.Axis.Z : Direction.Axis.X);
    }
}
