package za.co.weldedor.nerodecor.content.block.holo;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.shapes.VoxelShape;

import za.co.weldedor.nerodecor.content.block.bulkhead.BhcBlock;
import za.co.weldedor.nerodecor.content.block.bulkhead.BhcProperties;
import za.co.weldedor.nerodecor.content.block.bulkhead.BhcShapes;

/**
 * A thin strip placed against a face.
 *
 * The face is the side it is attached to. The axis is the one it runs along. Each end carries a
 * flag saying that another strip of the same face and axis lies there.
 */
public class TickerStripBlock extends BhcBlock {

    public static final EnumProperty<Direction.Axis> AXIS = BlockStateProperties.AXIS;

    public TickerStripBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(
                stateDefinition
                    .any()
                    .setValue(BhcProperties.FACE, Direction.DOWN)
                    .setValue(AXIS, Direction.Axis.X)
                    .setValue(BhcProperties.POS_LINK, false)
                    .setValue(BhcProperties.NEG_LINK, false)
        );
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(BhcProperties.FACE, AXIS, BhcProperties.POS_LINK, BhcProperties.NEG_LINK);
    }

    /**
     * Whether {@code with} is a strip of this block with the same face and axis as {@code state}.
     */
    private boolean joins(BlockState state, BlockState with) {
        return
        with.is(this) &&
        with.getValue(BhcProperties.FACE) == state.getValue(BhcProperties.FACE) &&
        with.getValue(AXIS)               == state.getValue(AXIS);
    }

    /**
     * The links as they sit in the world: along the axis, either way.
     */
    private BlockState links(BlockState state, BlockGetter level, BlockPos pos) {
        // Only the positive direction is built; its opposite gives the negative end, so both links
        // are always checked on the run's own axis.
        Direction direction = Direction.fromAxisAndDirection(state.getValue(AXIS), Direction.AxisDirection.POSITIVE);
        return state
            .setValue(BhcProperties.POS_LINK, joins(state, level.getBlockState(pos.relative(direction))))
            .setValue(BhcProperties.NEG_LINK, joins(state, level.getBlockState(pos.relative(direction.getOpposite()))));
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The clicked face points away from the block being placed, so its opposite is the side
        // the strip is attached to.
        Direction face = context.getClickedFace().getOpposite();

        // On a floor or ceiling the axis is across the player's facing; on a wall it runs along the wall.
        Direction.Axis axis =
            face.getAxis() == Direction.Axis.Y
                ? context.getHorizontalDirection().getClockWise().getAxis()
                : face.getClockWise().getAxis();

        BlockState state =
            defaultBlockState()
                .setValue(BhcProperties.FACE, face)
                .setValue(AXIS, axis);

        // Links are worked out at placement too, because neighbour updates only fire for later
        // changes next to the strip.
        return links(state, context.getLevel(), context.getClickedPos());
    }

    @Override
    protected BlockState updateLinks(BlockState state, LevelReader level, BlockPos pos, Direction direction, BlockPos neighbourPos, BlockState neighbourState) {
        // Neighbours off the run's axis never affect a link, so the state is returned unchanged.
        if (direction.getAxis() != state.getValue(AXIS)) {
            return state;
        }
        // A neighbour in the positive direction sets POS_LINK, otherwise NEG_LINK; a strip with
        // another face or axis clears the flag.
        return state.setValue(
            direction.getAxisDirection() == Direction.AxisDirection.POSITIVE
                ? BhcProperties.POS_LINK
                : BhcProperties.NEG_LINK,
            joins(state, neighbourState)
        );
    }

    @Override
    protected VoxelShape computeShape(BlockState state) {

        Direction face  = state.getValue(BhcProperties.FACE);
        Direction.Axis axis = state.getValue(AXIS);
        
        // The bounds are indexed by axis ordinal, X, Y, Z as 0, 1, 2, matching the argument order
        // of box.
        double[] lo = new double[3];
        double[] hi = new double[3];
        for (Direction.Axis each : Direction.Axis.values()) {
            int i = each.ordinal();
            if (each == axis) {
                // Along the run, the full block length.
                lo[i] = 0;
                hi[i] = 16;
            } else if (each == face.getAxis()) {
                // Against the attached face, one pixel deep.
                boolean positive = face.getAxisDirection() == Direction.AxisDirection.POSITIVE;
                // Example: attached to UP, the Y range is 15 to 16; attached to DOWN, it is 0 to
                // 1.
                lo[i] = positive ? 15 : 0;
                hi[i] = positive ? 16 : 1;
            } else {
                // Across the run, four centred pixels.
                lo[i] = 6;
                hi[i] = 10;
            }
        }
        // Example: face NORTH on axis X gives the box 0, 6, 0 to 16, 10, 1.
        return BhcShapes.of(BhcShapes.box(lo[0], lo[1], lo[2], hi[0], hi[1], hi[2]));
    }

}
