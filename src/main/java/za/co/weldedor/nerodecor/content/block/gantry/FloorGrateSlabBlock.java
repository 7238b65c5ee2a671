/*
 * Builds a half-height slab that can be doubled and records, for each horizontal side, whether the
 * neighbour there is the same block with the same slab type. Placement picks the half from the
 * clicked face and hit height, or turns the clicked slab into a double when canBeReplaced allowed
 * the merge. The side flags are set at placement by withLinks and kept current by
 * onNeighbourShape, which ShapedBlock calls on neighbour updates. skipRendering hides the faces
 * between linked slabs. The outline depends only on the slab type.
 */
package za.co.weldedor.nerodecor.content.block.gantry;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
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
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class FloorGrateSlabBlock extends ShapedBlock {
    /**
     * Block units 0 to 8 of 16, so the box spans y 0.0 to 0.5; TOP is the upper half.
     */
    private static final VoxelShape BOTTOM = ModelShapes.box(0, 0, 0, 16, 8, 16);
    private static final VoxelShape TOP = ModelShapes.box(0, 8, 0, 16, 16, 16);

    public FloorGrateSlabBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState()
                .setValue(BlockStateProperties.SLAB_TYPE, SlabType.BOTTOM)
                .setValue(BlockStateProperties.NORTH, false)
                .setValue(BlockStateProperties.EAST, false)
                .setValue(BlockStateProperties.SOUTH, false)
                .setValue(BlockStateProperties.WEST, false));
        // Must run after the default state is registered, since it walks every possible state and
        // calls shape on each: 3 slab types times 16 side combinations gives 48 states.
        bakeShapes();
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(BlockStateProperties.SLAB_TYPE, BlockStateProperties.NORTH, BlockStateProperties.EAST,
                BlockStateProperties.SOUTH, BlockStateProperties.WEST);
    }

    @Override
    protected VoxelShape shape(BlockState state) {
        // The side flags play no part here, so all 16 link combinations of one slab type share one
        // box.
        return switch (state.getValue(BlockStateProperties.SLAB_TYPE)) {
            case BOTTOM -> BOTTOM;
            case TOP -> TOP;
            case DOUBLE -> Shapes.block();
        };
    }

    @Override
    protected boolean useShapeForLightOcclusion(BlockState state) {
        // Half slabs return true so light follows their half box; a double slab returns false.
        return state.getValue(BlockStateProperties.SLAB_TYPE) != SlabType.DOUBLE;
    }

    private boolean linksTo(BlockState state, BlockState other) {
        // Both the block and the slab type must match, so a bottom slab beside a top or double
        // slab stays unlinked. The type is read from state, so callers must set the final type
        // before asking.
        return other.is(this) && other.getValue(BlockStateProperties.SLAB_TYPE) == state.getValue(BlockStateProperties.SLAB_TYPE);
    }

    private BlockState withLinks(BlockState state, BlockGetter level, BlockPos pos) {
        // Only the four horizontal directions are checked; vertical neighbours never link.
        for (Direction d : Direction.Plane.HORIZONTAL) {
            // state is reassigned each pass, but only side flags change, so the slab type that
            // linksTo reads stays the same.
            state = state.setValue(ModelShapes.side(d), linksTo(state, level.getBlockState(pos.relative(d))));
        }
        return state;
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockPos pos = context.getClickedPos();
        BlockState existing = context.getLevel().getBlockState(pos);
        // The clicked position already holds this slab, which means canBeReplaced accepted a
        // merge. Its links are recomputed because changing the type to DOUBLE changes which
        // neighbours match.
        if (existing.is(this)) {
            return withLinks(existing.setValue(BlockStateProperties.SLAB_TYPE, SlabType.DOUBLE), context.getLevel(), pos);
        }
        Direction face = context.getClickedFace();
        // A click on a block's underside gives a top slab and a click on a top face gives a bottom
        // slab. On a side face the hit height decides: a hit at 0.7 above the block base is over
        // 0.5, so top; exactly 0.5 gives bottom.
        boolean top = face == Direction.DOWN
                || (face != Direction.UP && context.getClickLocation().y - pos.getY() > 0.5);
        return withLinks(defaultBlockState().setValue(BlockStateProperties.SLAB_TYPE, top ? SlabType.TOP : SlabType.BOTTOM),
                context.getLevel(), pos);
    }

    @Override
    protected boolean canBeReplaced(BlockState state, BlockPlaceContext context) {
        ItemStack held = context.getItemInHand();
        SlabType type = state.getValue(BlockStateProperties.SLAB_TYPE);
        // A double slab is already full, and no item other than this slab's own can merge into it.
        if (type == SlabType.DOUBLE || !held.is(asItem())) {
            return false;
        }
        // The target is the space beside the clicked block rather than the clicked slab, so
        // placing into it always merges.
        if (!context.replacingClickedOnBlock()) {
            return true;
        }
        boolean upper = context.getClickLocation().y - context.getClickedPos().getY() > 0.5;
        Direction face = context.getClickedFace();
        // A bottom slab merges when clicked on its top face or on a side above the midline; a top
        // slab when clicked on its bottom face or on a side below it. For example, a bottom slab
        // hit on its side at 0.3 gives upper false, so there is no merge.
        return type == SlabType.BOTTOM ? face == Direction.UP || (upper && face.getAxis().isHorizontal())
                : face == Direction.DOWN || (!upper && face.getAxis().isHorizontal());
    }

    @Override
    protected BlockState onNeighbourShape(BlockState state, LevelReader level, BlockPos pos, Direction direction,
            BlockPos neighbourPos, BlockState neighbourState) {
        // Only the flag for the side that changed is recomputed; updates from above or below leave
        // the state as it is.
        return direction.getAxis().isHorizontal()
                ? state.setValue(ModelShapes.side(direction), linksTo(state, neighbourState))
                : state;
    }

    @Override
    protected boolean skipRendering(BlockState state, BlockState neighbourState, Direction direction) {
        // Faces toward a linked slab are culled; every other case defers to the default rule.
        return (direction.getAxis().isHorizontal() && linksTo(state, neighbourState))
                || super.skipRendering(state, neighbourState, direction);
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        // The side flags move to their rotated directions, and the slab type is kept.
        return ModelShapes.rotateSides(state, rotation);
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        return ModelShapes.mirrorSides(state, mirror);
    }
}
