/*
 * Places a stair-like trim strip along a block edge, choosing its facing and its top or bottom
 * half from the click. It becomes an inner or outer corner when a matching trim of the same half
 * sits in front of or behind it. While straight, it also flags whether the run continues at its
 * positive and negative ends. links holds the shape and link rules and reruns on every neighbour
 * update, so corners and links follow changes around the block. shapeOf rotates three fixed boxes
 * to fit the state.
 */
package za.co.weldedor.nerodecor.content.block.lights;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Half;

import org.jetbrains.annotations.Nullable;

public class EdgeTrimBlock extends CollectionBlock {
    public enum TrimShape implements net.minecraft.util.StringRepresentable {
        STRAIGHT, INNER, OUTER;
        @Override public String getSerializedName() { return name().toLowerCase(java.util.Locale.ROOT); }
    }
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final EnumProperty<Half> HALF = BlockStateProperties.HALF;
    public static final EnumProperty<TrimShape> SHAPE = EnumProperty.create("shape", TrimShape.class);
    public static final BooleanProperty POS_LINK = MountedStripBlock.POS_LINK;
    public static final BooleanProperty NEG_LINK = MountedStripBlock.NEG_LINK;

    /**
     * Boxes in the base orientation: a full-length run on one edge, a side leg that forms an inner
     * corner with the run, and a small post for outer corners.
     */
    private static final double[] RUN = ModelShapes.b(0, 0, 0, 16, 3, 3);
    private static final double[] LEG = ModelShapes.b(0, 0, 3, 3, 3, 16);
    private static final double[] POST = ModelShapes.b(0, 0, 0, 3, 3, 3);

    public EdgeTrimBlock(Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH)
                .setValue(HALF, Half.BOTTOM).setValue(SHAPE, TrimShape.STRAIGHT)
                .setValue(POS_LINK, false).setValue(NEG_LINK, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, HALF, SHAPE, POS_LINK, NEG_LINK);
    }

    // Top-half trims are flipped over X and turned further around Y.
    @Override
    protected net.minecraft.world.phys.shapes.VoxelShape shapeOf(BlockState state) {
        int ry = ModelShapes.horizontal(state.getValue(FACING)).y();
        var shape = state.getValue(SHAPE);
        boolean top = state.getValue(HALF) == Half.TOP;
        int rx = top ? 180 : 0;
        // Straight top trims turn a further 180 degrees and corners a further 90, and y % 360
        // wraps the sum, so 270 + 180 gives 90.
        int y = top ? ry + (shape == TrimShape.STRAIGHT ? 180 : 90) : ry;
        var rot = new ModelShapes.Rot(rx, y % 360);
        return switch (shape) {
            case STRAIGHT -> ModelShapes.boxes(rot, RUN);
            case INNER -> ModelShapes.boxes(rot, RUN, LEG);
            case OUTER -> ModelShapes.boxes(rot, POST);
        };
    }

    private boolean trim(BlockState other, Direction facing, Half half) {
        // Matches only this same block on the given half with the given facing.
        return other.is(this) && other.getValue(HALF) == half && other.getValue(FACING) == facing;
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        Direction clicked = context.getClickedFace();
        // Clicking a side makes the trim face back toward that side; clicking a top or bottom face
        // uses the player's horizontal look direction.
        Direction facing = clicked.getAxis().isHorizontal() ? clicked.getOpposite() : context.getHorizontalDirection();
        // TOP when clicking a block's bottom face, or a side above its midpoint. A click at y 64.7
        // for a block placed at y 64 gives 0.7 > 0.5, hence TOP.
        Half half = clicked == Direction.DOWN || (clicked != Direction.UP
                && context.getClickLocation().y() - context.getClickedPos().getY() > 0.5) ? Half.TOP : Half.BOTTOM;

        BlockGetter level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        BlockState state = defaultBlockState().setValue(FACING, facing).setValue(HALF, half);

        // Corner detection against neighbouring trims of the same half.
        Direction ccw = facing.getCounterClockWise();
        Direction cw = facing.getClockWise();
        BlockState front = level.getBlockState(pos.relative(facing.getOpposite()));
        BlockState back = level.getBlockState(pos.relative(facing));
        // The checks run in order and the first match wins. A front neighbour facing ccw or cw
        // gives an inner corner, and a back neighbour gives an outer corner; the cw cases also
        // turn this trim to face cw.
        if (trim(front, ccw, half)) state = state.setValue(SHAPE, TrimShape.INNER);
        else if (trim(front, cw, half)) state = state.setValue(FACING, cw).setValue(SHAPE, TrimShape.INNER);
        else if (trim(back, ccw, half)) state = state.setValue(SHAPE, TrimShape.OUTER);
        else if (trim(back, cw, half)) state = state.setValue(FACING, cw).setValue(SHAPE, TrimShape.OUTER);
        // links checks the chosen shape again and adds the link flags.
        return links(state, level, pos);
    }

    private BlockState links(BlockState state, BlockGetter level, BlockPos pos) {
        Direction facing = state.getValue(FACING);
        Half half = state.getValue(HALF);
        Direction ccw = facing.getCounterClockWise();
        Direction cw = facing.getClockWise();
        boolean innerA = trim(level.getBlockState(pos.relative(facing.getOpposite())), ccw, half);
        boolean innerB = trim(level.getBlockState(pos.relative(cw)), facing, half);
        boolean outerC = trim(level.getBlockState(pos.relative(facing)), ccw, half);
        boolean outerD = trim(level.getBlockState(pos.relative(ccw)), facing, half);
        TrimShape shape = state.getValue(SHAPE);
        // Inner wins over outer. innerB and outerD only keep a corner that is already set. After
        // placement turns FACING to cw, the trim that caused the turn lies on the new cw side
        // (inner) or the new ccw side (outer) and faces the new facing, where innerA and outerC
        // would not see it.
        if (innerA || (shape == TrimShape.INNER && innerB)) shape = TrimShape.INNER;
        else if (outerC || (shape == TrimShape.OUTER && outerD)) shape = TrimShape.OUTER;
        else shape = TrimShape.STRAIGHT;
        boolean posLink = false;
        boolean negLink = false;
        // Corners keep both link flags false.
        if (shape == TrimShape.STRAIGHT) {
            // plus is the positive end of the run's axis. Facing NORTH gives cw EAST on X, so
            // POS_LINK checks the east neighbour and NEG_LINK the west one.
            Direction plus = Direction.fromAxisAndDirection(cw.getAxis(), Direction.AxisDirection.POSITIVE);
            posLink = continues(level.getBlockState(pos.relative(plus)), facing, half);
            negLink = continues(level.getBlockState(pos.relative(plus.getOpposite())), facing, half);
        }
        return state.setValue(SHAPE, shape).setValue(POS_LINK, posLink).setValue(NEG_LINK, negLink);
    }

    private boolean continues(BlockState other, Direction facing, Half half) {
        // A neighbour continues the run if it shares the half and either faces the same way or is
        // any corner.
        return other.is(this) && other.getValue(HALF) == half
                && (other.getValue(FACING) == facing || other.getValue(SHAPE) != TrimShape.STRAIGHT);
    }

    @Override
    protected BlockState refresh(BlockState state, LevelReader level, BlockPos pos,
                                 Direction dir, BlockState neighbour) {
        // Direction and neighbour are ignored, so every update recomputes shape and links from all
        // four sides.
        return links(state, level, pos);
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        // Only FACING changes; SHAPE, HALF and both link flags keep their values.
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, net.minecraft.world.level.block.Mirror mirror) {
        return state.setValue(FACING, mirror.mirror(state.getValue(FACING)));
    }
}
