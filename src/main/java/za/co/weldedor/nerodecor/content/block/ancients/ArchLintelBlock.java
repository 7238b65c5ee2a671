/*
 * Gives a horizontal lintel block one of three shapes, left end, middle or right end, depending on
 * whether a matching lintel sits on each side. The shaped method reads the two side neighbours
 * along the facing's clockwise axis. Both placement and refresh run it, and refresh runs it again
 * on every neighbour update. Collision shapes come from fixed box tables per shape, rotated to the
 * facing, with the right-end table built by mirroring the left one. Mirroring a structure swaps
 * the left and right ends, while rotation only turns the facing.
 */
package za.co.weldedor.nerodecor.content.block.ancients;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.StringRepresentable;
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
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

import za.co.weldedor.nerodecor.content.block.lights.CollectionBlock;
import za.co.weldedor.nerodecor.content.block.lights.ModelShapes;

/**
 * A carved lintel that reads its neighbours: lintels facing the same way on
 * either side make it the left end, middle or right end of a span. The
 * shape is recomputed on placement and whenever a neighbour changes.
 */
public class ArchLintelBlock extends CollectionBlock {

    /**
     * Serialized names are the lowercase constant names "left", "mid" and "right", which become
     * the values of the shape property.
     */
    public enum LintelShape implements StringRepresentable {
        LEFT, MID, RIGHT;

        @Override
        public String getSerializedName() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    /**
     * The default state set in the constructor is NORTH with LEFT.
     */
    public static final EnumProperty<LintelShape> SHAPE = EnumProperty.create("shape", LintelShape.class);

    // LEFT steps down toward its outer side, RIGHT is its x-mirror, MID is
    // the plain course.
    private static final double[][] LEFT = {
            ModelShapes.b(0, 10, 0, 16, 16, 16),       // top course
            ModelShapes.b(0, 8, 2, 4, 10, 14),         // lip
            ModelShapes.b(4, 7, 0, 16, 10, 16),        // step
            ModelShapes.b(8, 4, 0, 16, 7, 16),         // step
            ModelShapes.b(12, 0, 0, 16, 4, 16),        // base block
    };
    /**
     * Built once at class load from LEFT. For example, the lip spanning 0 to 4 along the mirrored
     * axis ends up at 12 to 16, and the base block at 12 to 16 moves to 0 to 4.
     */
    private static final double[][] RIGHT = mirrorX(LEFT);
    /**
     * MID keeps the top course but has no steps, and its lip runs the full 0 to 16 width, so
     * adjoining spans read as one continuous course.
     */
    private static final double[][] MID = {
            ModelShapes.b(0, 10, 0, 16, 16, 16),       // top course
            ModelShapes.b(0, 8, 2, 16, 10, 14),        // lip
    };

    public ArchLintelBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(SHAPE, LintelShape.LEFT));
    }

    /**
     * Each box q is rebuilt with entries 0 and 3 replaced by 16 - q[3] and 16 - q[0], which keeps
     * the lower bound below the upper one. The other four entries are copied unchanged.
     */
    private static double[][] mirrorX(double[][] boxes) {
        double[][] out = new double[boxes.length][];
        for (int i = 0; i < boxes.length; i++) {
            double[] q = boxes[i];
            out[i] = ModelShapes.b(16 - q[3], q[1], q[2], 16 - q[0], q[4], q[5]);
        }
        return out;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, SHAPE);
    }

    @Override
    protected VoxelShape shapeOf(BlockState state) {
        // The switch covers all three shapes. The chosen table is then turned to FACING, so the
        // tables only need to be written for one orientation.
        double[][] boxes = switch (state.getValue(SHAPE)) {
            case LEFT -> LEFT;
            case MID -> MID;
            case RIGHT -> RIGHT;
        };
        return ModelShapes.boxes(ModelShapes.horizontal(state.getValue(FACING)), boxes);
    }

    /**
     * A lintel is MID when matching lintels sit on both sides, LEFT when only
     * the right side joins and RIGHT when only the left side joins; alone it
     * keeps its end shape, falling back from MID to LEFT.
     */
    private BlockState shaped(BlockState state, BlockGetter level, BlockPos pos) {
        Direction facing = state.getValue(FACING);
        // For a lintel facing NORTH, left is EAST. In a row of three facing north at x=0, 1 and 2,
        // x=1 joins on both sides and becomes MID. At x=0 only the east side joins (l), so it
        // becomes RIGHT. At x=2 only the west side joins (r), so it becomes LEFT.
        Direction left = facing.getClockWise();
        boolean l = joins(level.getBlockState(pos.relative(left)), facing);
        boolean r = joins(level.getBlockState(pos.relative(left.getOpposite())), facing);
        if (l && r) return state.setValue(SHAPE, LintelShape.MID);
        if (r) return state.setValue(SHAPE, LintelShape.LEFT);
        if (l) return state.setValue(SHAPE, LintelShape.RIGHT);
        // With no matching neighbour, an end shape is kept as it was, so a lone lintel keeps the
        // end chosen for it, and a former MID drops to LEFT.
        return state.getValue(SHAPE) == LintelShape.MID
                ? state.setValue(SHAPE, LintelShape.LEFT) : state;
    }

    private boolean joins(BlockState other, Direction facing) {
        // Only this same block with an identical facing counts, so a lintel turned another way
        // breaks the span just as any other block does.
        return other.is(this) && other.getValue(FACING) == facing;
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        // The facing is opposite the player's horizontal look, so the front faces the placer, and
        // the shape is settled before the block is set.
        BlockState state = defaultBlockState()
                .setValue(FACING, context.getHorizontalDirection().getOpposite());
        return shaped(state, context.getLevel(), context.getClickedPos());
    }

    @Override
    protected BlockState refresh(BlockState state, LevelReader level, BlockPos pos,
            Direction dir, BlockState neighbour) {
        // dir and neighbour are ignored, and both sides are read again, so a change on either side
        // reshapes this lintel.
        return shaped(state, level, pos);
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        // Only FACING turns, and SHAPE is kept unchanged.
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        if (mirror == Mirror.NONE) return state;
        BlockState out = state.setValue(FACING, mirror.mirror(state.getValue(FACING)));
        LintelShape s = state.getValue(SHAPE);
        // A reflection exchanges which side the span continues on, so LEFT and RIGHT swap while
        // the symmetric MID stays.
        return s == LintelShape.MID
                ? out : out.setValue(SHAPE, s == LintelShape.LEFT ? LintelShape.RIGHT : LintelShape.LEFT);
    }
}
