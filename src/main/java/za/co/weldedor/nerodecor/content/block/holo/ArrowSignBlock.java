/*
 * A wall-less post sign whose block state holds a horizontal facing and one of the eight
 * ArrowDirection values. Placing it turns the face toward the player. A right-click on the server
 * steps the arrow once through ArrowDirection.next(), so UP_LEFT wraps back to UP. The facing sets
 * the hit shape and is the only property that rotate and mirror change, so the arrow's own
 * direction stays as stored when the block is rotated or mirrored.
 */
package za.co.weldedor.nerodecor.content.block.holo;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.VoxelShape;

import za.co.weldedor.nerodecor.content.block.bulkhead.BhcBlock;
import za.co.weldedor.nerodecor.content.block.bulkhead.BhcProperties;
import za.co.weldedor.nerodecor.content.block.bulkhead.BhcShapes;

/**
 * The holographic arrow sign: a post with a glowing arrow, right-click to
 * cycle which of the eight directions it points.
 */
public class ArrowSignBlock extends BhcBlock {
    /**
     * Stored under the lowercase enum name, so DOWN_RIGHT appears as "down_right" in the state.
     */
    public static final EnumProperty<ArrowDirection> DIRECTION =
            EnumProperty.create("direction", ArrowDirection.class);

    public ArrowSignBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // A freshly registered sign faces south and points right until placement or a click
        // changes it.
        registerDefaultState(stateDefinition.any()
                .setValue(BhcProperties.FACING, Direction.SOUTH)
                .setValue(DIRECTION, ArrowDirection.RIGHT));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Both properties must be added here, because the constructor's setValue calls throw for a
        // property the state definition lacks.
        builder.add(BhcProperties.FACING, DIRECTION);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The player's look direction is reversed so the board faces them: looking north places a
        // sign facing south.
        return defaultBlockState().setValue(BhcProperties.FACING,
                context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
            Player player, BlockHitResult hit) {
        // Only the server writes the new state, and UPDATE_ALL sends it to clients and notifies
        // neighbours. SUCCESS is returned on both sides, so the click counts as handled on the
        // client too.
        if (!level.isClientSide()) {
            level.setBlock(pos, state.setValue(DIRECTION,
                    state.getValue(DIRECTION).next()), Block.UPDATE_ALL);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    protected VoxelShape computeShape(BlockState state) {
        // A 4×1×4 pixel foot centred on the floor, plus a full-width board 1/16 thick (z 7.5 to
        // 8.5) from y 1 to 16, both given to BhcShapes.horizontal with the facing.
        return BhcShapes.horizontal(state.getValue(BhcProperties.FACING),
                BhcShapes.box(6, 0, 6, 10, 1, 10), BhcShapes.box(0, 1, 7.5, 16, 16, 8.5));
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        // Only FACING turns; DIRECTION keeps its value.
        return state.setValue(BhcProperties.FACING, rotation.rotate(state.getValue(BhcProperties.FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // The mirror becomes whatever Rotation it gives for the current facing, and that rotation
        // is applied through rotate above.
        return state.rotate(mirror.getRotation(state.getValue(BhcProperties.FACING)));
    }
}
