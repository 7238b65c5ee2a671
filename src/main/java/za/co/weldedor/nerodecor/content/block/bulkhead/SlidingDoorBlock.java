/*
 * Implements a two-block-tall sliding door on top of AnimatedDoorBlock, which is given the
 * duration and the iron door sounds. Placement picks the hinge so that a leaf set beside a
 * matching left-hung leaf becomes its right-hung partner, and setPlacedBy then writes the upper
 * half. The lower half is the controller for both tiles. updateLinks keeps the two halves' OPEN
 * values equal and turns either half into air once its partner is gone. After a toggle,
 * afterToggle looks for the partner leaf on the side away from the jamb and toggles it with the
 * same open value.
 */
package za.co.weldedor.nerodecor.content.block.bulkhead;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * An animated two-tall sliding door whose leaf slides along the frame plane towards its hinge
 * jamb. Opening or closing one leaf also toggles a matching paired leaf beside it, over a fixed
 * {@link #DURATION}-tick animation.
 */
public class SlidingDoorBlock extends AnimatedDoorBlock {
    public static final Property<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final EnumProperty<DoubleBlockHalf> HALF = BlockStateProperties.DOUBLE_BLOCK_HALF;
    public static final EnumProperty<DoorHingeSide> HINGE = BlockStateProperties.DOOR_HINGE;
    public static final int DURATION = 10;

    /**
     * The default state is a closed, left-hung, north-facing lower half; OPEN is inherited, not
     * declared here.
     */
    public SlidingDoorBlock(BlockBehaviour.Properties props, Supplier<? extends BlockEntityType<DoorAnimBlockEntity>> be) {
        super(props, be, DURATION, SoundEvents.IRON_DOOR_OPEN, SoundEvents.IRON_DOOR_CLOSE);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(HALF, DoubleBlockHalf.LOWER)
                .setValue(HINGE, DoorHingeSide.LEFT).setValue(OPEN, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, HALF, HINGE, OPEN);
    }

    /** Direction of the jamb this state's hinge side meets (perpendicular to the frame). */
    public static Direction jambSide(BlockState state) {
        // Example: FACING NORTH with a LEFT hinge gives WEST (counter-clockwise); with a RIGHT
        // hinge it gives EAST.
        Direction f = state.getValue(FACING);
        return state.getValue(HINGE) == DoorHingeSide.LEFT ? f.getCounterClockWise() : f.getClockWise();
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        BlockPos above = pos.above();
        // Returning null refuses placement when the upper half would fall outside the build height
        // or would land on a block that cannot be replaced.
        if (level.isOutsideBuildHeight(above) || !level.getBlockState(above).canBeReplaced(context)) { return null; }
        // Unlike FacingBlock, the leaf takes the player's own horizontal direction rather than its
        // opposite.
        Direction facing = context.getHorizontalDirection();
        BlockState state = defaultBlockState().setValue(FACING, facing);
        // Against a matching left-hung leaf, take the other jamb to form a pair.
        BlockState side = level.getBlockState(pos.relative(facing.getCounterClockWise()));
        // Example: facing NORTH, this checks the WEST neighbour. A lower, left-hung, north-facing
        // leaf there has its jamb to the west, so the new leaf becomes right-hung with its jamb to
        // the east, and the pair's jambs sit on the two outer sides. Any other neighbour,
        // including an upper half or a right-hung leaf, leaves the hinge LEFT.
        boolean pairedLeft = side.is(this) && side.getValue(FACING) == facing
                && side.getValue(HINGE) == DoorHingeSide.LEFT && side.getValue(HALF) == DoubleBlockHalf.LOWER;
        return state.setValue(HINGE, pairedLeft ? DoorHingeSide.RIGHT : DoorHingeSide.LEFT);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // The upper half copies facing, hinge and open from the placed lower state; UPDATE_ALL
        // notifies both neighbours and clients.
        level.setBlock(pos.above(), state.setValue(HALF, DoubleBlockHalf.UPPER), Block.UPDATE_ALL);
    }

    @Override
    protected BlockState updateLinks(BlockState state, LevelReader level, BlockPos pos, Direction dir,
                                     BlockPos nPos, BlockState nState) {
        boolean lower = state.getValue(HALF) == DoubleBlockHalf.LOWER;
        // Only the direction towards the other half matters: the lower half watches UP and the
        // upper half watches DOWN. Every other neighbour change returns the state unchanged.
        if (dir.getAxis() == Direction.Axis.Y && lower == (dir == Direction.UP)) {
            // The neighbour counts as the partner only if it is this block with the other HALF
            // value. Its OPEN is then copied so both tiles show the same position; otherwise this
            // half becomes air.
            boolean sameDoor = nState.is(this) && nState.getValue(HALF) != state.getValue(HALF);
            return sameDoor ? state.setValue(OPEN, nState.getValue(OPEN)) : Blocks.AIR.defaultBlockState();
        }
        return state;
    }

    @Override
    protected List<BlockPos> members(BlockGetter level, BlockPos pos, BlockState state) {
        // Both tiles are listed, lower first, whichever half was passed in, because controller
        // resolves to the lower position.
        BlockPos lower = controller(pos, state);
        return List.of(lower, lower.above());
    }

    /** Both halves are driven from the lower tile. */
    @Override
    protected BlockPos controller(BlockPos pos, BlockState state) {
        return state.getValue(HALF) == DoubleBlockHalf.LOWER ? pos : pos.below();
    }

    // Both leaves stay symmetric: the paired leaf (same FACING, opposite hinge) follows the toggle.
    @Override
    protected void afterToggle(Level level, BlockPos pos, BlockState state, boolean open) {
        // Example: FACING NORTH with a LEFT hinge puts the jamb WEST, so the partner is sought one
        // block EAST of the lower half.
        BlockPos lower = controller(pos, state);
        BlockPos pairPos = lower.relative(jambSide(state).getOpposite());
        BlockState pair = level.getBlockState(pairPos);
        // The partner must be the lower half of this block, with the same facing, the other hinge
        // and its jamb pointing the opposite way. A leaf facing another direction, or any other
        // block, is left alone.
        if (pair.is(this) && pair.getValue(FACING) == state.getValue(FACING)
                && pair.getValue(HINGE) != state.getValue(HINGE)
                && pair.getValue(HALF) == DoubleBlockHalf.LOWER
                && jambSide(pair) == jambSide(state).getOpposite()) {
            // The partner is passed the same open flag that this leaf was toggled to.
            toggleSelf(level, pairPos, pair, open);
        }
    }

    @Override
    protected VoxelShape computeShape(BlockState state) {
        boolean lower = state.getValue(HALF) == DoubleBlockHalf.LOWER;
        boolean right = state.getValue(HINGE) == DoorHingeSide.RIGHT;
        // On the 0–16 grid, the lower half keeps a 1-high sill and the upper half a 2-high header,
        // both spanning z 5 to 11.
        double[] frame = lower ? BhcShapes.box(0, 0, 5, 16, 1, 11) : BhcShapes.box(0, 14, 5, 16, 16, 11);
        // An open leaf shrinks to a 4-wide strip at x 0 to 4, on the jamb side; a closed leaf
        // fills x 0 to 16 at full height.
        double[] leaf = state.getValue(OPEN) ? BhcShapes.box(0, 0, 5, 4, 16, 11) : BhcShapes.box(0, 0, 5, 16, 16, 11);
        // Right-hung leaves mirror x about the centre, so the open strip 0–4 becomes 12–16; a
        // closed leaf stays at 0–16.
        if (right) { leaf = new double[] {16.0 - leaf[3], leaf[1], leaf[2], 16.0 - leaf[0], leaf[4], leaf[5]}; }
        // The frame and leaf boxes are described for one orientation and handed to
        // BhcShapes.horizontal together with FACING.
        return BhcShapes.horizontal(state.getValue(FACING), frame, leaf);
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        // Only FACING turns; hinge and half stay as they are, because a rotation keeps the door's
        // handedness.
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        if (mirror == Mirror.NONE) { return state; }
        // A mirror reverses handedness, so besides the facing rotation the hinge is cycled, which
        // swaps LEFT and RIGHT because it has only two values.
        return state.rotate(mirror.getRotation(state.getValue(FACING))).cycle(HINGE);
    }
}
