/*
 * Chooses a canopy panel's half from where the player clicked and faces it back toward the player.
 * It then keeps two link flags in step with the neighbours on either side along its width. links()
 * sets both flags at placement, and updateLinks then refreshes one side at a time as neighbour
 * shape updates arrive. Both rely on joins(), so a neighbour counts only if it is this same block
 * with equal facing and half. The stepped outline and collision come from computeShape, which the
 * base class caches per state.
 */
package za.co.weldedor.nerodecor.content.block.bulkhead;

import static za.co.weldedor.nerodecor.content.block.bulkhead.BhcProperties.FACING;
import static za.co.weldedor.nerodecor.content.block.bulkhead.BhcProperties.NEG_LINK;
import static za.co.weldedor.nerodecor.content.block.bulkhead.BhcProperties.POS_LINK;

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
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Canopy glass: a stepped panel placed in the top or bottom half of a block.
 * Each piece records whether a matching piece (same facing and half) sits next
 * to it on either side along its width.
 */
public class CanopyGlassBlock extends BhcBlock {
    /** Which half of the block the panel sits in. */
    public static final EnumProperty<Half> HALF = BlockStateProperties.HALF;

    public CanopyGlassBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(HALF, Half.BOTTOM)
                .setValue(POS_LINK, false)
                .setValue(NEG_LINK, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Every property used by placement, linking and shapes must be registered here, or
        // setValue on it throws.
        builder.add(FACING, HALF, POS_LINK, NEG_LINK);
    }

    /** The positive direction along the axis the panes join on, clockwise of {@code facing}. */
    private static Direction positive(BlockState state) {
        // Example: facing NORTH turns clockwise to EAST, giving EAST; facing SOUTH turns to WEST,
        // whose X axis still yields EAST, so both facings along one line share the same positive
        // side.
        Direction right = state.getValue(FACING).getClockWise();
        return Direction.fromAxisAndDirection(right.getAxis(), Direction.AxisDirection.POSITIVE);
    }

    private boolean joins(BlockState state, BlockState other) {
        // Adjacent pieces in the other half or turned another way stay unlinked.
        return other.is(this)
                && other.getValue(FACING) == state.getValue(FACING)
                && other.getValue(HALF) == state.getValue(HALF);
    }

    private BlockState links(BlockState state, BlockGetter level, BlockPos pos) {
        Direction p = positive(state);
        return state
                .setValue(POS_LINK, joins(state, level.getBlockState(pos.relative(p))))
                .setValue(NEG_LINK, joins(state, level.getBlockState(pos.relative(p.getOpposite()))));
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        Direction clicked = context.getClickedFace();
        // Height of the hit within the block, 0 at its bottom and 1 at its top.
        double y = context.getClickLocation().y - context.getClickedPos().getY();
        Half half;
        // Clicking an underside hangs the panel in the top half, and clicking a top face lays it
        // in the bottom half; on a side face the hit height decides, so 0.75 gives TOP while
        // exactly 0.5 gives BOTTOM.
        if (clicked == Direction.DOWN) {
            half = Half.TOP;
        } else if (clicked == Direction.UP) {
            half = Half.BOTTOM;
        } else {
            half = y > 0.5 ? Half.TOP : Half.BOTTOM;
        }
        BlockState state = defaultBlockState()
                .setValue(FACING, context.getHorizontalDirection().getOpposite())
                .setValue(HALF, half);
        // Link to matching neighbours that are already in place.
        return links(state, context.getLevel(), context.getClickedPos());
    }

    @Override
    protected BlockState updateLinks(BlockState state, LevelReader level, BlockPos pos, Direction direction, BlockPos neighbourPos, BlockState neighbourState) {
        Direction p = positive(state);
        // Only the two neighbours along the join axis matter; updates from above, below, front or
        // back leave the state as it was.
        if (direction == p) {
            return state.setValue(POS_LINK, joins(state, neighbourState));
        }
        if (direction == p.getOpposite()) {
            return state.setValue(NEG_LINK, joins(state, neighbourState));
        }
        return state;
    }

    @Override
    protected VoxelShape computeShape(BlockState state) {
        Direction facing = state.getValue(FACING);
        // Top half: a full upper slab plus a lower step on the z 0 to 8 side of the NORTH-authored
        // boxes, then turned to the facing.
        if (state.getValue(HALF) == Half.TOP) {
            return BhcShapes.horizontal(facing,
                    BhcShapes.box(0, 8, 0, 16, 16, 16),
                    BhcShapes.box(0, 0, 0, 16, 8, 8));
        }
        // Bottom half is the reverse: a full lower slab with the upper step on the z 8 to 16 side
        // before turning.
        return BhcShapes.horizontal(facing,
                BhcShapes.box(0, 0, 0, 16, 8, 16),
                BhcShapes.box(0, 8, 8, 16, 16, 16));
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        // Only FACING changes; HALF and both link flags carry over as they stand.
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // The mirror is applied as the rotation it maps the current facing through.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }
}
