package za.co.weldedor.nerodecor.content.block.bulkhead;

import static za.co.weldedor.nerodecor.content.block.bulkhead.BhcProperties.FACING;
import static za.co.weldedor.nerodecor.content.block.bulkhead.BhcProperties.PART;

import java.util.ArrayList;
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
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * The blast door: a three-by-three slab of nine members, 8 px thick. The
 * central member carries the {@link DoorAnimBlockEntity}. Right-click toggles
 * it; a redstone signal on any member opens it and losing the signal closes
 * it. When open, only the frame rails around the edge keep a shape. Breaking
 * any member removes the whole door.
 */
public class BlastDoorBlock extends AnimatedDoorBlock {
    /** Part of the central member, which carries the {@link DoorAnimBlockEntity}. */
    public static final int CENTRE = 4;

    /** Ticks the door takes to open or close. */
    public static final int DURATION = 30;

    public BlastDoorBlock(BlockBehaviour.Properties properties, Supplier<? extends BlockEntityType<DoorAnimBlockEntity>> type) {
        super(properties, type, DURATION, SoundEvents.PISTON_EXTEND, SoundEvents.PISTON_CONTRACT);
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(PART, CENTRE)
                .setValue(OPEN, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, PART, OPEN);
    }

    /** Where part {@code part} sits, for a slab anchored at {@code centre}. */
    public static BlockPos partPos(BlockPos centre, Direction facing, int part) {
        int row = part / 3; // 0 top .. 2 bottom
        int col = part % 3;
        // Part 0 is top-left and 8 is bottom-right, viewed as the row-major grid. Part 4 is the
        // centre itself: row offset 0 and column offset 0.
        return centre.above(1 - row).relative(BhcProperties.leftOf(facing), 1 - col);
    }

    /** The central member, wherever {@code part} of it is held. */
    public static BlockPos centreOf(BlockPos pos, BlockState state) {
        int part = state.getValue(PART);
        int row = part / 3;
        int col = part % 3;
        // Inverse of partPos: part 7 (row 2, col 1) gives pos.above(1), the centre sits one block
        // up.
        return pos.below(1 - row).relative(BhcProperties.leftOf(state.getValue(FACING)), col - 1);
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        Level level = context.getLevel();
        Direction facing = context.getHorizontalDirection().getOpposite();
        // The clicked cell becomes part 7, the bottom middle, so the centre is one above it and
        // the slab rises two blocks.
        BlockPos centre = context.getClickedPos().above();
        for (int part = 0; part < 9; part++) {
            BlockPos p = partPos(centre, facing, part);
            // Every one of the nine cells must be in height and replaceable; otherwise placement
            // is refused outright, with no partial door.
            if (level.isOutsideBuildHeight(p) || !level.getBlockState(p).canBeReplaced(context)) {
                return null;
            }
        }
        // The placed block is the bottom-middle member, one below the centre.
        return defaultBlockState().setValue(FACING, facing).setValue(PART, 7);
    }

    /** Grow the slab from the one member the player actually placed. */
    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity by, ItemStack stack) {
        super.setPlacedBy(level, pos, state, by, stack);
        BlockPos centre = centreOf(pos, state);
        Direction facing = state.getValue(FACING);
        for (int part = 0; part < 9; part++) {
            // Part 7 is already placed by the player, so only the other eight are set here. The
            // centre gets its entity when it is set.
            if (part != 7) {
                level.setBlock(partPos(centre, facing, part), state.setValue(PART, part), Block.UPDATE_ALL);
            }
        }
    }

    /** Any member broken takes the whole slab. */
    @Override
    protected void onRemovedFromWorld(BlockState state, Level level, BlockPos pos) {
        BlockPos centre = centreOf(pos, state);
        Direction facing = state.getValue(FACING);
        for (int part = 0; part < 9; part++) {
            BlockPos p = partPos(centre, facing, part);
            BlockState s = level.getBlockState(p);
            // Only clear cells that still hold this door's matching member.
            if (s.is(this) && s.getValue(PART) == part && s.getValue(FACING) == facing) {
                clearSilently(level, p, this);
            }
        }
    }

    @Override
    protected boolean hasEntity(BlockState state) {
        return state.getValue(PART) == CENTRE;
    }

    @Override
    protected List<BlockPos> members(BlockGetter level, BlockPos pos, BlockState state) {
        BlockPos centre = centreOf(pos, state);
        Direction facing = state.getValue(FACING);
        List<BlockPos> out = new ArrayList<>(9);
        for (int part = 0; part < 9; part++) {
            out.add(partPos(centre, facing, part));
        }
        return out;
    }

    @Override
    protected BlockPos controller(BlockPos pos, BlockState state) {
        return centreOf(pos, state);
    }

    @Override
    protected VoxelShape computeShape(BlockState state) {
        int part = state.getValue(PART);
        Direction facing = state.getValue(FACING);
        if (!state.getValue(OPEN)) {
            return BhcShapes.horizontal(facing, BhcShapes.box(0, 0, 4, 16, 16, 12));
        }
        int r = part / 3;
        int c = part % 3;
        // The open door keeps only its frame rails; side rails stop short of the top and bottom rails.
        double y0 = r == 2 ? 3 : 0;
        double y1 = r == 0 ? 13 : 16;
        List<double[]> bars = new ArrayList<>();
        if (r == 0) bars.add(BhcShapes.box(0, 13, 4, 16, 16, 12)); // top rail
        if (r == 2) bars.add(BhcShapes.box(0, 0, 4, 16, 3, 12));   // bottom rail
        if (c == 0) bars.add(BhcShapes.box(13, y0, 4, 16, y1, 12)); // left rail
        if (c == 2) bars.add(BhcShapes.box(0, y0, 4, 3, y1, 12));   // right rail
        // The middle member of an open door has no shape at all.
        return bars.isEmpty() ? Shapes.empty() : BhcShapes.horizontal(facing, bars.toArray(new double[0][]));
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // Mirror goes through rotation, so FACING is the only value that changes; PART keeps its
        // index.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }
}
