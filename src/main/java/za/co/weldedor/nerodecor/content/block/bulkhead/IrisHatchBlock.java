/*
 * A single-block animated hatch that mounts flat against any of the six faces and, when open,
 * keeps only a rim around a square hole. Its state combines FACE, the side it is attached to, with
 * OPEN. Both members and controller return the block's own position, so the animated door base
 * treats each hatch as its own one-block group. computeShape builds boxes relative to the mounting
 * face and lets BhcShapes.mounted turn them toward FACE.
 */
package za.co.weldedor.nerodecor.content.block.bulkhead;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The iris hatch: a single-block plate mounted on any face that opens to leave only its rim.
 */
public class IrisHatchBlock extends AnimatedDoorBlock {

    /**
     * Passed to the superclass as the animation length, together with the piston sounds used for
     * opening and closing.
     */
    public static final int DURATION = 12;

    public IrisHatchBlock(BlockBehaviour.Properties properties,
            Supplier<? extends BlockEntityType<DoorAnimBlockEntity>> animBlockEntity) {
        super(properties, animBlockEntity, DURATION, SoundEvents.PISTON_EXTEND,
                SoundEvents.PISTON_CONTRACT);
        registerDefaultState(stateDefinition.any()
                .setValue(BhcProperties.FACE, Direction.DOWN)
                .setValue(OPEN, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(BhcProperties.FACE, OPEN);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Mounts against the face of the block that was clicked.
        return defaultBlockState().setValue(BhcProperties.FACE, context.getClickedFace().getOpposite());
    }

    @Override
    protected List<BlockPos> members(BlockGetter level, BlockPos pos, BlockState state) {
        return List.of(pos);
    }

    @Override
    protected BlockPos controller(BlockPos pos, BlockState state) {
        return pos;
    }

    @Override
    protected VoxelShape computeShape(BlockState state) {
        // Closed: a solid plate three units thick.
        Direction face = state.getValue(BhcProperties.FACE);
        if (!state.getValue(OPEN)) {
            // Boxes are given relative to the mounting face, as in MountedBlock, so one set of
            // numbers serves all six values of FACE.
            return BhcShapes.mounted(face, BhcShapes.box(0, 0, 0, 16, 3, 16));
        }
        // Open: only the rim frame remains.
        return BhcShapes.mounted(face,
                BhcShapes.box(0, 0, 0, 16, 3, 3), BhcShapes.box(0, 0, 13, 16, 3, 16),
                BhcShapes.box(0, 0, 3, 3, 3, 13), BhcShapes.box(13, 0, 3, 16, 3, 13));
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(BhcProperties.FACE, rotation.rotate(state.getValue(BhcProperties.FACE)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        return state.setValue(BhcProperties.FACE, mirror.mirror(state.getValue(BhcProperties.FACE)));
    }
}
