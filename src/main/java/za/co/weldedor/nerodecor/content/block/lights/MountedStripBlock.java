/*
 * Places a thin strip against one of six surfaces, picks the axis it runs along, and keeps two
 * flags saying whether a matching strip sits at each end of that run. Placement chooses FACE and
 * AXIS and then hands the state to links, which refresh also calls, so a subclass that overrides
 * links changes both paths. shapeOf turns FACE and AXIS into a rotation through ModelShapes.strip
 * and applies it to the x-run or z-run boxes given at construction, which describe a strip lying
 * on the floor.
 */
package za.co.weldedor.nerodecor.content.block.lights;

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
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * A strip mounted on any face, running along an axis in that face's plane and
 * linking to matching strips at both ends of its run.
 */
public class MountedStripBlock extends CollectionBlock {

    /**
     * The side the strip is attached to: placement stores the opposite of the clicked face, so it
     * points from the strip toward the supporting block, and DOWN is a floor strip.
     */
    public static final EnumProperty<Direction> FACE = EnumProperty.create("face", Direction.class);
    /**
     * The run direction. The state also allows the face's own axis, which shapeOf and
     * NeonTubeBlock handle by falling back to a fixed in-plane axis.
     */
    public static final EnumProperty<Direction.Axis> AXIS = BlockStateProperties.AXIS;
    /**
     * True when the neighbour at the positive end of AXIS is this same block with equal FACE and
     * AXIS; NEG_LINK is the same for the negative end. NeonTubeBlock gives both flags a different
     * meaning for bends.
     */
    public static final BooleanProperty POS_LINK = BooleanProperty.create("pos_link");
    public static final BooleanProperty NEG_LINK = BooleanProperty.create("neg_link");

    /**
     * Pixel boxes for a floor-mounted strip running along x, and below along z; the arrays are
     * kept by reference and rotated per state.
     */
    private final double[][] alongX;
    private final double[][] alongZ;

    public MountedStripBlock(BlockBehaviour.Properties properties, double[][] alongX, double[][] alongZ) {
        super(properties);
        this.alongX = alongX;
        this.alongZ = alongZ;
        registerDefaultState(stateDefinition
                .any()
                .setValue(FACE, Direction.DOWN)
                .setValue(AXIS, Direction.Axis.X)
                .setValue(POS_LINK, false)
                .setValue(NEG_LINK, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACE, AXIS, POS_LINK, NEG_LINK);
    }

    /** Canonical-frame boxes for the x-run or z-run model. */
    protected double[][] canonical(BlockState state, boolean z) {
        return z ? alongZ : alongX;
    }

    @Override
    protected VoxelShape shapeOf(BlockState state) {
        Direction face = state.getValue(FACE);
        Direction.Axis axis = state.getValue(AXIS);
        // An axis along the face normal has no run; fall back to a fixed in-plane one.
        if (!ModelShapes.inPlane(face, axis)) {
            // For example, face UP with axis Y becomes cross(UP, Z) = X, and face NORTH with axis
            // Z becomes cross(NORTH, Y) = X.
            axis = ModelShapes.cross(face, face.getAxis() == Direction.Axis.Y ? Direction.Axis.Z : Direction.Axis.Y);
        }
        // strip tries the x-run model before the z-run one, so horizontal runs use alongX, turned
        // by a Y rotation when needed (face DOWN with axis Z gives Rot(0, 90)). Only vertical runs
        // on walls, which no turn of the x-run reaches, use alongZ.
        ModelShapes.StripRot r = ModelShapes.strip(face, axis);
        return ModelShapes.boxes(r.rot(), canonical(state, r.z()));
    }

    protected boolean linksTo(BlockState other, Direction face, Direction.Axis axis) {
        // Requires the same block, not just any strip, plus the same face and axis, so a crossing
        // strip or one on another surface does not link.
        return other.is(this) && other.getValue(FACE) == face && other.getValue(AXIS) == axis;
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        Direction face = context.getClickedFace().getOpposite();
        BlockPos pos = context.getClickedPos();
        BlockGetter level = context.getLevel();

        // Continue the run of a neighbouring strip on the same face and axis.
        Direction.Axis axis = null;
        // Only the two in-plane axes are checked, and there is no break: when matching neighbours
        // lie on both axes, the later one in X, Y, Z order wins.
        for (Direction.Axis a : Direction.Axis.values()) {
            if (a == face.getAxis()) continue;
            for (Direction.AxisDirection sign : Direction.AxisDirection.values()) {
                BlockState n = level.getBlockState(pos.relative(Direction.fromAxisAndDirection(a, sign)));
                if (n.is(this) && n.getValue(FACE) == face && n.getValue(AXIS) == a) axis = a;
            }
        }
        if (axis == null) {
            // Floor and ceiling strips follow the player's facing; wall strips run
            // vertically when the player looks up or down, otherwise horizontally.
            if (face.getAxis() == Direction.Axis.Y) axis = context.getHorizontalDirection().getAxis();
            else if (context.getNearestLookingDirection().getAxis() == Direction.Axis.Y) axis = Direction.Axis.Y;
            else axis = ModelShapes.cross(face, Direction.Axis.Y);
        }
        BlockState state =
                defaultBlockState().setValue(FACE, face).setValue(AXIS, axis);
        // The link flags come from links, so a subclass override also shapes the placed state.
        return links(state, level, pos);
    }

    /** Sets the link flags from matching neighbours at either end of the run. */
    protected BlockState links(BlockState state, BlockGetter level, BlockPos pos) {
        Direction face = state.getValue(FACE);
        Direction.Axis axis = state.getValue(AXIS);
        // Example: axis X gives plus = EAST, so a matching strip to the east sets POS_LINK and one
        // to the west sets NEG_LINK.
        Direction plus = Direction.fromAxisAndDirection(axis, Direction.AxisDirection.POSITIVE);
        boolean pos_ = linksTo(level.getBlockState(pos.relative(plus)), face, axis);
        boolean neg = linksTo(level.getBlockState(pos.relative(plus.getOpposite())), face, axis);
        return state.setValue(POS_LINK, pos_).setValue(NEG_LINK, neg);
    }

    @Override
    protected BlockState refresh(
            BlockState state, LevelReader level, BlockPos pos, Direction dir, BlockState neighbour) {
        // The direction and neighbour arguments are ignored; both ends are rechecked from scratch.
        return links(state, level, pos);
    }

    /** A quarter turn swaps a horizontal run between X and Z. */
    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        Direction.Axis axis = state.getValue(AXIS);
        // Rotation.rotate leaves UP and DOWN faces alone, so a floor strip only has its run
        // swapped; a wall face turns with its horizontal run, so NORTH with X becomes EAST with Z,
        // while a vertical run stays Y. Half turns keep the axis.
        if (axis != Direction.Axis.Y && (rotation == Rotation.CLOCKWISE_90 || rotation == Rotation.COUNTERCLOCKWISE_90))
            axis = axis == Direction.Axis.X ? Direction.Axis.Z : Direction.Axis.X;
        return state.setValue(FACE, rotation.rotate(state.getValue(FACE))).setValue(AXIS, axis);
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // A mirror changes no axis, so only the face is flipped and AXIS and the link flags are
        // kept.
        return state.setValue(FACE, mirror.mirror(state.getValue(FACE)));
    }
}
