/*
 * Keeps a run axis, X or Z, plus two flags that say whether the same block with the same axis sits
 * at the positive end and at the negative end. Placement picks the axis from the placer's view and
 * reads both ends through withLinks. Later neighbour changes along the run axis refresh one flag
 * at a time. rotate and mirror move the axis and swap the flags when the old positive end lands on
 * the negative side, so each flag stays with its neighbour. Outlines come from the function given
 * to the constructor; benchShape and planterShape fit that role.
 */
package za.co.weldedor.nerodecor.content.block.lab;

import java.util.function.Function;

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
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.shapes.VoxelShape;

import za.co.weldedor.nerodecor.content.block.gantry.AxisLinkBlock;
import za.co.weldedor.nerodecor.content.block.gantry.ModelShapes;
import za.co.weldedor.nerodecor.content.block.gantry.ShapedBlock;

/**
 * Base for benches and planters that form runs along one horizontal axis,
 * linking to same-axis neighbours at either end via the
 * {@link AxisLinkBlock} link properties.
 */
public class HorizontalRunBlock extends ShapedBlock {

    /**
     * Maps a full state to its outline, so it must handle every combination of axis and the two
     * link flags.
     */
    private final Function<BlockState, VoxelShape> shapes;

    public HorizontalRunBlock(BlockBehaviour.Properties properties, Function<BlockState, VoxelShape> shapes) {
        super(properties);
        this.shapes = shapes;
        // Defaults to an X run with no links; placement replaces the axis and recomputes both
        // flags.
        this.registerDefaultState(this.defaultBlockState()
                .setValue(BlockStateProperties.HORIZONTAL_AXIS, Direction.Axis.X)
                .setValue(AxisLinkBlock.POS_LINK, false)
                .setValue(AxisLinkBlock.NEG_LINK, false));
        // Runs after shapes is assigned, because shape() delegates to it.
        bakeShapes();
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(BlockStateProperties.HORIZONTAL_AXIS, AxisLinkBlock.POS_LINK, AxisLinkBlock.NEG_LINK);
    }

    @Override
    protected VoxelShape shape(BlockState state) {
        return shapes.apply(state);
    }

    /**
     * Requires the very same block, not any HorizontalRunBlock, and the same axis; a bench turned
     * across the run, or a different block beside it, never links.
     */
    protected boolean linksTo(BlockState other, Direction.Axis axis) {
        return other.is(this) && other.getValue(BlockStateProperties.HORIZONTAL_AXIS) == axis;
    }

    protected BlockState withLinks(BlockState state, BlockGetter level, BlockPos pos) {
        Direction.Axis axis = state.getValue(BlockStateProperties.HORIZONTAL_AXIS);
        // Example: axis X gives EAST, so POS_LINK checks the block east of pos and NEG_LINK the
        // one to the west; axis Z checks south and north.
        Direction positive = Direction.fromAxisAndDirection(axis, Direction.AxisDirection.POSITIVE);
        return state.setValue(AxisLinkBlock.POS_LINK,
                        linksTo(level.getBlockState(pos.relative(positive)), axis))
                .setValue(AxisLinkBlock.NEG_LINK,
                        linksTo(level.getBlockState(pos.relative(positive.getOpposite())), axis));
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The run lies across the player's view: looking north, the clockwise direction is east,
        // so the axis is X.
        Direction.Axis axis = context.getHorizontalDirection().getClockWise().getAxis();
        BlockState state = this.defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_AXIS, axis);
        return withLinks(state, context.getLevel(), context.getClickedPos());
    }

    @Override
    protected BlockState onNeighbourShape(BlockState state, LevelReader level, BlockPos pos,
                                          Direction direction, BlockPos neighbourPos, BlockState neighbourState) {
        Direction.Axis axis = state.getValue(BlockStateProperties.HORIZONTAL_AXIS);
        // A neighbour off the run axis, including one above or below, cannot change either flag.
        if (direction.getAxis() != axis) {
            return state;
        }
        // On an X run, an update from the east sets POS_LINK and one from the west sets NEG_LINK;
        // a neighbour that is removed or turned clears the flag.
        BooleanProperty link = direction.getAxisDirection() == Direction.AxisDirection.POSITIVE
                ? AxisLinkBlock.POS_LINK : AxisLinkBlock.NEG_LINK;
        return state.setValue(link, linksTo(neighbourState, axis));
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        Direction.Axis axis = state.getValue(BlockStateProperties.HORIZONTAL_AXIS);
        // Rotating the positive end gives both the new axis and whether the ends traded sides.
        // Example: on an X run, CLOCKWISE_180 turns EAST into WEST, so the axis stays X but the
        // end is negative and the flags swap; CLOCKWISE_90 turns EAST into SOUTH, positive Z, so
        // the flags stay.
        Direction turned = rotation.rotate(Direction.fromAxisAndDirection(axis, Direction.AxisDirection.POSITIVE));
        BlockState out = state.setValue(BlockStateProperties.HORIZONTAL_AXIS, turned.getAxis());
        return swap(out, state, turned);
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        Direction.Axis axis = state.getValue(BlockStateProperties.HORIZONTAL_AXIS);
        // A mirror never changes the axis; only the flags may swap, as when a mirror maps EAST to
        // WEST on an X run.
        return swap(state, state, mirror.mirror(
                Direction.fromAxisAndDirection(axis, Direction.AxisDirection.POSITIVE)));
    }

    /**
     * Swaps the link flags of {@code before} into {@code after} when the old
     * positive direction now points along the negative axis direction.
     */
    private static BlockState swap(BlockState after, BlockState before, Direction newPositive) {
        if (newPositive.getAxisDirection() == Direction.AxisDirection.POSITIVE) {
            return after;
        }
        return after
                .setValue(AxisLinkBlock.POS_LINK, before.getValue(AxisLinkBlock.NEG_LINK))
                .setValue(AxisLinkBlock.NEG_LINK, before.getValue(AxisLinkBlock.POS_LINK));
    }

    /** Workbench shape for the given state: top deck and shelf, plus legs at unlinked ends. */
    public static VoxelShape benchShape(BlockState state) {
        // Deck fills the top from y 10 to 16, and the shelf sits at y 3 to 5, inset 2 pixels on
        // each z side.
        VoxelShape s = ModelShapes.or(
                ModelShapes.box(0, 10, 0, 16, 16, 16),
                ModelShapes.box(0, 3, 2, 16, 5, 14));
        // A leg goes at x 13 to 15 only when no bench continues the run on the positive end, and
        // the negative end gets one at x 1 to 3; a bench linked on both ends has no legs.
        if (!state.getValue(AxisLinkBlock.POS_LINK)) {
            s = ModelShapes.or(s, ModelShapes.box(13, 0, 1, 15, 10, 15));
        }
        if (!state.getValue(AxisLinkBlock.NEG_LINK)) {
            s = ModelShapes.or(s, ModelShapes.box(1, 0, 1, 3, 10, 15));
        }
        // Shapes are built for an X run and passed through ModelShapes.rotate for a Z run.
        return state.getValue(BlockStateProperties.HORIZONTAL_AXIS) == Direction.Axis.Z
                ? ModelShapes.rotate(s, 0, 90) : s;
    }

    /** Planter shape for the given state: low box trough. */
    public static VoxelShape planterShape(BlockState state) {
        // The trough ignores both link flags, so linked and unlinked planters share one outline
        // for each axis.
        VoxelShape s = ModelShapes.box(0, 0, 2, 16, 8, 14);
        return state.getValue(BlockStateProperties.HORIZONTAL_AXIS) == Direction.Axis.Z
                ? ModelShapes.rotate(s, 0, 90) : s;
    }

}
