/*
 * Models a cable tray fixed to one face of its block and running along one axis, with POS_LINK and
 * NEG_LINK flags that record matching trays at either end. Placement picks the face from the
 * clicked side and the run axis from where the player is looking, then reads both ends. Neighbour
 * changes along the run refresh only the flag on that end. Rotation and mirroring turn the face
 * and axis together and swap the two flags whenever the positive end ends up pointing the negative
 * way.
 */
package za.co.weldedor.nerodecor.content.block.conduits;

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
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import za.co.weldedor.nerodecor.content.block.gantry.AxisLinkBlock;
import za.co.weldedor.nerodecor.content.block.gantry.ModelShapes;
import za.co.weldedor.nerodecor.content.block.gantry.ShapedBlock;

/** A tray fixed against one face and running along one axis, linking to matching trays along its run. */
public class CableTrayBlock extends ShapedBlock {
    public CableTrayBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // FACE is static, so it is initialised when the class loads, before this constructor runs,
        // even though it is declared further down.
        registerDefaultState(defaultBlockState()
            .setValue(FACE, Direction.DOWN).setValue(BlockStateProperties.AXIS, Direction.Axis.X)
            .setValue(AxisLinkBlock.POS_LINK, false).setValue(AxisLinkBlock.NEG_LINK, false));
        bakeShapes();
    }

    /** The face the tray hugs. */
    public static final Property<Direction> FACE = EnumProperty.create("face", Direction.class);

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // The state holds exactly these four properties.
        builder.add(FACE, BlockStateProperties.AXIS, AxisLinkBlock.POS_LINK, AxisLinkBlock.NEG_LINK);
    }

    /** A flat tray against the face it is fixed to, running the full length of its axis. */
    @Override
    protected VoxelShape shape(BlockState state) {
        Direction face = state.getValue(FACE);
        Direction.Axis axis = state.getValue(BlockStateProperties.AXIS);
        // Placement never chooses an axis on the face's axis; such a state gets a full block.
        if (face.getAxis() == axis) return Shapes.block();
        // Array slots follow Axis ordinal, X, Y, Z, matching the argument order of box.
        double[] min = new double[3], max = new double[3];
        for (Direction.Axis a : Direction.Axis.values()) {
            int i = a.ordinal();
            // Example: FACE DOWN and axis X give Y from 0 to 4, X from 0 to 16 and Z from 2 to 14,
            // a thin strip on the floor running east to west.
            if (a == face.getAxis()) {
                boolean negative = face.getAxisDirection() == Direction.AxisDirection.NEGATIVE;
                min[i] = negative ? 0 : 12;
                max[i] = negative ? 4 : 16;            // four pixels deep against the face
            } else if (a == axis) {
                min[i] = 0;
                max[i] = 16;
            } else {
                min[i] = 2;
                max[i] = 14;           // inset two pixels each side
            }
        }
        return ModelShapes.box(min[0], min[1], min[2], max[0], max[1], max[2]);
    }

    /**
     * Links need the same block, face and axis, so a crossing tray or one on another wall stays
     * unlinked.
     */
    private boolean linksTo(BlockState state, BlockState other) {
        return other.is(this) && other.getValue(FACE) == state.getValue(FACE)
            && other.getValue(BlockStateProperties.AXIS) == state.getValue(BlockStateProperties.AXIS);
    }

    private BlockState withLinks(BlockState state, BlockGetter level, BlockPos pos) {
        Direction positive = Direction.fromAxisAndDirection(state.getValue(BlockStateProperties.AXIS), Direction.AxisDirection.POSITIVE);
        return state
            .setValue(AxisLinkBlock.POS_LINK, linksTo(state, level.getBlockState(pos.relative(positive))))
            .setValue(AxisLinkBlock.NEG_LINK, linksTo(state, level.getBlockState(pos.relative(positive.getOpposite()))));
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The tray hugs the side touching the clicked block; clicking the top of a block gives
        // FACE DOWN, a tray lying on that block.
        Direction face = context.getClickedFace().getOpposite();
        // The run follows the nearest looking direction that is not along the face's axis.
        Direction.Axis axis = null;
        for (Direction d : context.getNearestLookingDirections())
            if (d.getAxis() != face.getAxis()) { axis = d.getAxis(); break; }
        if (axis == null)                         // fallback when no looking direction leaves the face's axis
            axis = face.getAxis() == Direction.Axis.X ? Direction.Axis.Z : Direction.Axis.X;
        return withLinks(defaultBlockState().setValue(FACE, face).setValue(BlockStateProperties.AXIS, axis),
            context.getLevel(), context.getClickedPos());
    }

    @Override
    protected BlockState onNeighbourShape(BlockState state, LevelReader level, BlockPos pos,
                                          Direction direction, BlockPos neighbourPos, BlockState neighbourState) {
        // Neighbours across the run never affect links, so the state is returned unchanged.
        if (direction.getAxis() != state.getValue(BlockStateProperties.AXIS)) return state;
        BooleanProperty link = direction.getAxisDirection() == Direction.AxisDirection.POSITIVE ? AxisLinkBlock.POS_LINK : AxisLinkBlock.NEG_LINK;
        return state.setValue(link, linksTo(state, neighbourState));
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        BlockState out = state.setValue(FACE, rotation.rotate(state.getValue(FACE)));
        Direction.Axis axis = state.getValue(BlockStateProperties.AXIS);
        // Horizontal rotation leaves a vertical axis alone, and its positive end stays UP, so no
        // flags swap.
        if (axis == Direction.Axis.Y) return out;      // a vertical run keeps its axis
        // Example: an X run turned clockwise sends EAST to SOUTH, positive on Z, so flags keep
        // their places; turned counterclockwise EAST becomes NORTH, negative, and the flags swap.
        Direction turned = rotation.rotate(Direction.fromAxisAndDirection(axis, Direction.AxisDirection.POSITIVE));
        out = out.setValue(BlockStateProperties.AXIS, turned.getAxis());
        if (turned.getAxisDirection() == Direction.AxisDirection.NEGATIVE)
            out = out.setValue(AxisLinkBlock.POS_LINK, state.getValue(AxisLinkBlock.NEG_LINK)).setValue(AxisLinkBlock.NEG_LINK, state.getValue(AxisLinkBlock.POS_LINK));
        return out;
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // The axis is never changed here, since mirroring keeps each direction on its own axis.
        BlockState out = state.setValue(FACE, mirror.mirror(state.getValue(FACE)));
        Direction positive = Direction.fromAxisAndDirection(state.getValue(BlockStateProperties.AXIS), Direction.AxisDirection.POSITIVE);
        // Example: a mirror sending EAST to WEST on an X run swaps the flags; a Y run never swaps,
        // as mirroring leaves UP unchanged.
        if (mirror.mirror(positive).getAxisDirection() == Direction.AxisDirection.NEGATIVE)
            out = out.setValue(AxisLinkBlock.POS_LINK, state.getValue(AxisLinkBlock.NEG_LINK)).setValue(AxisLinkBlock.NEG_LINK, state.getValue(AxisLinkBlock.POS_LINK));
        return out;
    }
}
