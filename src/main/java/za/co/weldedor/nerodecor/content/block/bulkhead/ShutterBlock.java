package za.co.weldedor.nerodecor.content.block.bulkhead;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The industrial shutter: one block wide and as tall as it stacks. Shutters of the same axis
 * placed directly above one another link up, so a run of them acts as one door — the
 * controller is the bottom block, which animates for the whole stack, and interaction on any
 * block in the stack reaches it.
 */
public class ShutterBlock extends AnimatedDoorBlock {

    /**
     * Only horizontal axes exist; the panel spans the axis across the player's view at placement.
     */
    public static final EnumProperty<Direction.Axis> AXIS = BlockStateProperties.HORIZONTAL_AXIS;
    public static final int DURATION = 16;

    /**
     * This caps both the downward search for the controller and the upward member walk. A longer
     * column splits into separate doors.
     */
    private static final int MAX_STACK = 32;

    public ShutterBlock(BlockBehaviour.Properties properties,
            Supplier<? extends BlockEntityType<DoorAnimBlockEntity>> animBlockEntity) {
        super(properties, animBlockEntity, DURATION, SoundEvents.IRON_TRAPDOOR_OPEN,
                SoundEvents.IRON_TRAPDOOR_CLOSE);
        registerDefaultState(stateDefinition.any()
                .setValue(AXIS, Direction.Axis.X)
                .setValue(OPEN, false)
                .setValue(BhcProperties.POS_LINK, false)
                .setValue(BhcProperties.NEG_LINK, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(AXIS, OPEN, BhcProperties.POS_LINK, BhcProperties.NEG_LINK);
    }

    private boolean stacks(BlockState state, BlockState other) {
        // Blocks only link when they are the same block on the same axis; a turned shutter above
        // breaks the stack.
        return other.is(this) && other.getValue(AXIS) == state.getValue(AXIS);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        LevelReader level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        BlockState state = defaultBlockState()
                .setValue(AXIS, context.getHorizontalDirection().getClockWise().getAxis());
        // A shutter placed on a stack takes on the open state of the one below.
        BlockState below = level.getBlockState(pos.below());
        // Copying OPEN keeps a new block in step with an already open or closed stack.
        if (stacks(state, below)) {
            state = state.setValue(OPEN, below.getValue(OPEN));
        }
        // Links are set after OPEN, and both use the axis chosen above.
        return state
                .setValue(BhcProperties.POS_LINK, stacks(state, level.getBlockState(pos.above())))
                .setValue(BhcProperties.NEG_LINK, stacks(state, below));
    }

    @Override
    protected BlockState updateLinks(BlockState state, LevelReader level, BlockPos pos,
            Direction direction, BlockPos neighbourPos, BlockState neighbourState) {
        // Only vertical neighbours affect links; side changes leave the state as it is.
        if (direction == Direction.UP) {
            return state.setValue(BhcProperties.POS_LINK, stacks(state, neighbourState));
        }
        if (direction == Direction.DOWN) {
            return state.setValue(BhcProperties.NEG_LINK, stacks(state, neighbourState));
        }
        return state;
    }

    @Override
    protected List<BlockPos> members(BlockGetter level, BlockPos pos, BlockState state) {
        // The walk starts at the bottom so every block reports the same list, in order from bottom
        // to top.
        BlockPos bottom = controller(level, pos, state);
        List<BlockPos> out = new ArrayList<>();
        int i = 0;
        // The walk stops at the first gap or axis change, or after MAX_STACK blocks.
        for (BlockPos p = bottom; i < MAX_STACK && stacks(state, level.getBlockState(p));
                p = p.above(), i++) {
            out.add(p);
        }
        return out;
    }

    /**
     * The level-aware lookup that finds the bottom of the stack. Without the cap, a tall column
     * would make this scan unbounded.
     */
    private BlockPos controller(BlockGetter level, BlockPos pos, BlockState state) {
        BlockPos p = pos;
        int i = 0;
        while (i < MAX_STACK && stacks(state, level.getBlockState(p.below()))) {
            p = p.below();
            i++;
        }
        return p;
    }

    @Override
    protected BlockPos controller(BlockPos pos, BlockState state) {
        // Stateless answer for callers without a level: the block itself. The toggle override
        // resolves the real column where it can see the stack.
        return pos;
    }

    @Override
    public void toggle(Level level, BlockPos pos, BlockState state, boolean open) {
        BlockPos bottom = controller(level, pos, state);
        BlockState bottomState = level.getBlockState(bottom);
        // If pos is already the bottom, or the block found there is not a shutter, the block
        // toggles itself.
        if (bottom.equals(pos) || !bottomState.is(this)) {
            super.toggle(level, pos, state, open);
        } else {
            // Toggling through the bottom block lets one animation and one member list drive the
            // whole column.
            super.toggle(level, bottom, bottomState, open);
        }
    }

    @Override
    protected VoxelShape computeShape(BlockState state) {
        // The topmost shutter has shorter posts under the channel lid; lower ones run full height.
        boolean top = !state.getValue(BhcProperties.POS_LINK);
        // A height of 12 leaves room for the 4-unit lid between 12 and 16.
        double h = top ? 12 : 16;
        List<double[]> boxes = new ArrayList<>();
        // Channel posts flanking the closed panel.
        boxes.add(BhcShapes.box(0, 0, 6, 1, h, 10));
        boxes.add(BhcShapes.box(15, 0, 6, 16, h, 10));
        if (top) {  // Channel lid, only on the top block.
            boxes.add(BhcShapes.box(0, 12, 5, 16, 16, 11));
        }
        if (!state.getValue(OPEN)) {
            boxes.add(BhcShapes.box(1, 0, 7, 15, h, 9));  // Closed panel between the posts.
        }
        // The boxes are drawn for axis X and turned to EAST for Z.
        Direction turn = state.getValue(AXIS) == Direction.Axis.X ? Direction.NORTH : Direction.EAST;
        return BhcShapes.horizontal(turn, boxes.toArray(new double[0][]));
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        // Half turns and no rotation leave a horizontal axis unchanged; only quarter turns swap X
        // and Z.
        if (rotation != Rotation.CLOCKWISE_90
                && rotation != Rotation.COUNTERCLOCKWISE_90) {
            return state;
        }
        return state.setValue(AXIS, state.getValue(AXIS) == Direction.Axis.X
                ? Direction.Axis.Z : Direction.Axis.X);
    }
}
