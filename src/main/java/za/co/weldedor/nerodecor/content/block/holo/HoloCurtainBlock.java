/*
 * A thin sheet with no collision that runs along the X or Z axis and keeps six boolean side flags,
 * taken from PipeBlock's per-direction properties. A side flag is true only when the neighbour
 * that way is this same block, with the same axis, and the direction lies in the sheet's plane,
 * which means up, down or along the axis. links sets all six flags at placement. updateLinks
 * recomputes one side from the neighbour it is given. rotate carries both the flags and the axis
 * through rotation.
 */
package za.co.weldedor.nerodecor.content.block.holo;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.PipeBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import za.co.weldedor.nerodecor.content.block.bulkhead.BhcBlock;
import za.co.weldedor.nerodecor.content.block.bulkhead.BhcShapes;

/**
 * A decorative hologram curtain: a thin sheet without collision that records,
 * per face, whether it joins another curtain on the same axis in its plane.
 */
public class HoloCurtainBlock extends BhcBlock {
    /** Axis along which the sheet runs ({@code x} or {@code z}). */
    public static final EnumProperty<Direction.Axis> AXIS = BlockStateProperties.HORIZONTAL_AXIS;

    /**
     * PipeBlock's map gives each of the six Directions its own boolean property (north, east,
     * south, west, up, down).
     */
    private static final Map<Direction, BooleanProperty> SIDES = PipeBlock.PROPERTY_BY_DIRECTION;

    public HoloCurtainBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The default runs along X with every side unjoined.
        BlockState state = stateDefinition.any().setValue(AXIS, Direction.Axis.X);
        for (BooleanProperty p : SIDES.values()) {
            state = state.setValue(p, false);
        }
        registerDefaultState(state);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(AXIS);
        // All six side properties must be registered, since links and rotate set every one of
        // them.
        SIDES.values().forEach(builder::add);
    }

    /** Directions that stay in the curtain's plane: along the sheet and up/down. */
    private static boolean inPlane(BlockState state, Direction d) {
        // For axis X, east, west, up and down are in plane, and north and south are not.
        return d.getAxis() == Direction.Axis.Y || d.getAxis() == state.getValue(AXIS);
    }

    /**
     * other.is(this) matches only this very block, so a curtain registered as a different block
     * never joins. A curtain across the axis joins on no side.
     */
    private boolean joins(BlockState state, Direction d, BlockState other) {
        return inPlane(state, d)
                && other.is(this)
                && other.getValue(AXIS) == state.getValue(AXIS);
    }

    private BlockState links(BlockState state, BlockGetter level, BlockPos pos) {
        // All six neighbours are read; an out-of-plane side is always set false whatever sits
        // there.
        for (Direction d : Direction.values()) {
            BlockState other = level.getBlockState(pos.relative(d));
            state = state.setValue(SIDES.get(d), joins(state, d, other));
        }
        return state;
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The axis is the clockwise turn of the look direction, so the sheet runs across the
        // player's view: looking north turns to east, which gives axis X.
        BlockState state = defaultBlockState().setValue(
                AXIS, context.getHorizontalDirection().getClockWise().getAxis());
        return links(state, context.getLevel(), context.getClickedPos());
    }

    @Override
    protected BlockState updateLinks(BlockState state, LevelReader level, BlockPos pos,
            Direction direction, BlockPos neighbourPos, BlockState neighbourState) {
        // Only the flag for the given direction is recomputed, from the given neighbour state; the
        // other five keep their values.
        return state.setValue(SIDES.get(direction), joins(state, direction, neighbourState));
    }

    @Override
    protected VoxelShape computeShape(BlockState state) {
        // The base box spans x and is 1/16 thin on z. Axis X passes NORTH and axis Z passes EAST
        // as the facing given to BhcShapes.horizontal.
        Direction turn = state.getValue(AXIS) == Direction.Axis.X ? Direction.NORTH : Direction.EAST;
        return BhcShapes.horizontal(turn, BhcShapes.box(0, 0, 7.5, 16, 16, 8.5));
    }

    @Override
    protected VoxelShape computeCollision(BlockState state) {
        // With an empty collision, entities pass through, while computeShape still gives the
        // outline used for targeting.
        return Shapes.empty();
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        // NONE returns the state as it is, with no flag moved.
        if (rotation == Rotation.NONE) {
            return state;
        }
        // A 180 turn keeps the axis and, like a quarter turn, moves each side to its turned face.
        BlockState out = rotation == Rotation.CLOCKWISE_180 ? state : state.setValue(AXIS,
                state.getValue(AXIS) == Direction.Axis.X ? Direction.Axis.Z : Direction.Axis.X);
        // Flags are read from the original state, not from out, so none is overwritten before it
        // is moved. After a clockwise quarter turn the north flag lands on east, and up and down
        // stay put because Rotation.rotate leaves vertical directions alone.
        for (Direction d : Direction.values()) {
            out = out.setValue(SIDES.get(rotation.rotate(d)), state.getValue(SIDES.get(d)));
        }
        return out;
    }
}
