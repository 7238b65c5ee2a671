/*
 * An operator chair whose eight-way facing is kept in its own ChairFacing property. The facing is
 * set from the placer's yaw and turned by rotations. Using the chair with an empty main hand asks
 * SeatEntity to seat the player at SEAT_Y above the block floor.
 */
package za.co.weldedor.nerodecor.content.block.command;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.VoxelShape;

import za.co.weldedor.nerodecor.content.block.bulkhead.BhcBlock;
import za.co.weldedor.nerodecor.content.block.bulkhead.BhcShapes;
import za.co.weldedor.nerodecor.content.entity.SeatEntity;

/** A one-block, eight-way operator chair. Right-click with an empty hand to sit. */
public class OperatorChairBlock extends BhcBlock {
    /** Seat surface height above the block floor, in blocks. */
    public static final double SEAT_Y = 0.59375;

    /**
     * This eight-value property is used instead of the four-way facing from BhcProperties.
     */
    public static final EnumProperty<ChairFacing> FACING = EnumProperty.create("facing", ChairFacing.class);

    public OperatorChairBlock(BlockBehaviour.Properties props) {
        super(props);
        registerDefaultState(stateDefinition.any().setValue(FACING, ChairFacing.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // Example: a yaw of 100 divides to 2.22, rounds to 2 and gives EAST; a yaw of -30 rounds
        // to -1, which floorMod maps to 7, NORTH_WEST.
        return defaultBlockState().setValue(FACING, ChairFacing.fromBearing(ctx.getRotation()));
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        // Only an empty main hand sits down.
        if (!player.getMainHandItem().isEmpty()) { return InteractionResult.PASS; }
        // SUCCESS is returned only when SeatEntity.sit reports true; otherwise the click passes
        // on.
        return SeatEntity.sit(level, pos, player, SEAT_Y) ? InteractionResult.SUCCESS : InteractionResult.PASS;
    }

    @Override
    protected VoxelShape computeShape(BlockState state) {
        // The outline is the same 12-by-12 full-height column for every facing, so FACING is not
        // read here.
        return BhcShapes.of(
                BhcShapes.box(2, 0, 2, 14, 16, 14)
        );
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rot) {
        // Each quarter turn becomes two of the eight steps in ChairFacing.rotate, and NONE maps to
        // 0. Example: NORTH_EAST under CLOCKWISE_90 moves from index 1 to 3, which is SOUTH_EAST.
        int quarters = switch (rot) {
            case CLOCKWISE_90 -> 1;
            case CLOCKWISE_180 -> 2;
            case COUNTERCLOCKWISE_90 -> 3;
            default -> 0;
        };
        return state.setValue(FACING, state.getValue(FACING).rotate(quarters));
    }
}
