/*
 * Implements a structural member that lies along one axis and keeps two boolean links, one for the
 * neighbour at its positive end and one for the neighbour at its negative end. A link is true only
 * when that neighbour is this same block lying on the same axis. Placement sets the axis from the
 * clicked face and reads both ends. Neighbour updates along the axis refresh one link, and
 * rotation or mirroring swap the links whenever the positive end moves to the negative side. The
 * shape comes from a function supplied at construction, such as strutShape, trussShape or
 * fullShape below.
 */
package za.co.weldedor.nerodecor.content.block.gantry;

import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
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

/** Structural member that runs along one axis and links to in-line neighbours
 * of the same block at its two ends. */
public class AxisLinkBlock extends ShapedBlock {

    /**
     * HangingCablesBlock also uses these two properties, where they stand for up and down.
     */
    public static final BooleanProperty POS_LINK =
            BooleanProperty.create("pos_link");
    public static final BooleanProperty NEG_LINK =
            BooleanProperty.create("neg_link");

    /**
     * Maps each state to its shape. shape() applies it to every state, so it must accept any
     * combination of axis and links.
     */
    private final Function<BlockState, VoxelShape> shapes;

    public AxisLinkBlock(BlockBehaviour.Properties properties,
            Function<BlockState, VoxelShape> shapes) {
        super(properties);
        this.shapes = shapes;
        // The default is a vertical, unlinked member.
        registerDefaultState(defaultBlockState()
                .setValue(BlockStateProperties.AXIS, Direction.Axis.Y)
                .setValue(POS_LINK, false)
                .setValue(NEG_LINK, false));
        bakeShapes();
    }

    @Override
    protected void createBlockStateDefinition(
            StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(BlockStateProperties.AXIS, POS_LINK, NEG_LINK);
    }

    @Override
    protected VoxelShape shape(BlockState state) {
        return shapes.apply(state);
    }

    /**
     * Being the same block is not enough. A neighbour on another axis, such as a horizontal member
     * beside the end of a vertical one, does not link.
     */
    private boolean linksTo(BlockState other, Direction.Axis axis) {
        return other.is(this) && other.getValue(BlockStateProperties.AXIS) == axis;
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        Direction.Axis axis = context.getClickedFace().getAxis();
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        // The positive end is EAST, UP or SOUTH for axis X, Y or Z, and the opposite neighbour
        // decides NEG_LINK.
        Direction positive = Direction.fromAxisAndDirection(axis,
                Direction.AxisDirection.POSITIVE);
        return defaultBlockState()
                .setValue(BlockStateProperties.AXIS, axis)
                .setValue(POS_LINK,
                        linksTo(level.getBlockState(pos.relative(positive)), axis))
                .setValue(NEG_LINK,
                        linksTo(level.getBlockState(pos.relative(positive.getOpposite())),
                                axis));
    }

    @Override
    protected BlockState onNeighbourShape(BlockState state, LevelReader level,
            BlockPos pos, Direction direction, BlockPos neighbourPos,
            BlockState neighbourState) {
        Direction.Axis axis = state.getValue(BlockStateProperties.AXIS);
        // Neighbours off the member's axis never change the links.
        if (direction.getAxis() != axis)
            return state;
        // For axis X, an update from EAST refreshes POS_LINK and an update from WEST refreshes
        // NEG_LINK.
        BooleanProperty link = direction.getAxisDirection() == Direction.AxisDirection.POSITIVE
                ? POS_LINK : NEG_LINK;
        return state.setValue(link, linksTo(neighbourState, axis));
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        Direction.Axis axis = state.getValue(BlockStateProperties.AXIS);
        // Rotation about Y leaves a vertical member unchanged.
        if (axis == Direction.Axis.Y)
            return state;
        Direction positive = Direction.fromAxisAndDirection(axis,
                Direction.AxisDirection.POSITIVE);
        // Where the old positive end now points decides both the new axis and whether the links
        // swap. For an X member, CLOCKWISE_90 sends EAST to SOUTH, so the axis becomes Z and the
        // links stay. COUNTERCLOCKWISE_90 sends EAST to NORTH, so the links swap.
        Direction turned = rotation.rotate(positive);
        return links(state.setValue(BlockStateProperties.AXIS, turned.getAxis()),
                state, turned);
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        Direction.Axis axis = state.getValue(BlockStateProperties.AXIS);
        // The axis is kept. The links swap only when the mirror sends the positive end to a
        // negative direction, for example a mirror that turns EAST into WEST for an X member.
        return links(state, state, mirror.mirror(
                Direction.fromAxisAndDirection(axis, Direction.AxisDirection.POSITIVE)));
    }

    /** After rotating/mirroring, swap the directional links to follow the axis
     * direction. */
    static BlockState links(BlockState after, BlockState before, Direction newPositive) {
        // newPositive is where the old positive end now points. If it is still a positive
        // direction, the links already match.
        if (newPositive.getAxisDirection() == Direction.AxisDirection.POSITIVE)
            return after;
        // Both values are read from before, so the swap never reads a link it has just
        // overwritten.
        return after
                .setValue(POS_LINK, before.getValue(NEG_LINK))
                .setValue(NEG_LINK, before.getValue(POS_LINK));
    }

    /** Strut: a thin rod along the axis with an end plate on each unlinked end. */
    public static VoxelShape strutShape(BlockState state) {
        // The full-length rod is always present. Each end plate is added only while that end is
        // unlinked, so a run of linked struts shows plates only at its two outer ends.
        Direction.Axis a = state.getValue(BlockStateProperties.AXIS);
        VoxelShape s = ModelShapes.along(a, 0, 16, 6, 10);
        // NEG_LINK false adds the plate over 0 to 2 at the negative end, and POS_LINK false adds
        // the one over 14 to 16.
        if (!state.getValue(NEG_LINK))
            s = ModelShapes.or(s, ModelShapes.along(a, 0, 2, 4, 12));
        if (!state.getValue(POS_LINK))
            s = ModelShapes.or(s, ModelShapes.along(a, 14, 16, 4, 12));
        return s;
    }

    /** Plain truss run, linked or not. */
    public static VoxelShape trussShape(BlockState state) {
        // Uses bounds 2 to 14 across the axis, wider than the strut's rod at 6 to 10.
        return ModelShapes.along(state.getValue(BlockStateProperties.AXIS), 0, 16, 2, 14);
    }

    /** Full block shape that does not vary with the links. */
    public static VoxelShape fullShape(BlockState state) {
        // The state is ignored, so every state gets the same cube.
        return ModelShapes.box(0, 0, 0, 16, 16, 16);
    }
}
