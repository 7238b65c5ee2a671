/*
 * A facing-oriented sign backed by a HoloSignBlockEntity. Placement turns it toward the player,
 * and rotate and mirror change only the facing. A right-click on the client hands the entity to
 * the static editor hook, which does nothing until something assigns it; the server side makes no
 * change on a click. When the block leaves the world, it removes its DisplaySurfaces entry under
 * the key that SurfaceBlockEntity.address builds from level and position.
 */
package za.co.weldedor.nerodecor.content.block.holo;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

import za.co.weldedor.nerodecor.content.block.bulkhead.BhcBlock;
import za.co.weldedor.nerodecor.content.block.bulkhead.BhcProperties;
import za.co.weldedor.nerodecor.content.block.bulkhead.BhcShapes;
import za.co.weldedor.nerolandcore.link.display.DisplaySurfaces;

/**
 * The holographic sign: a thin post unit with a glowing board. Right-click
 * opens the line editor on the client.
 */
public class HoloSignBlock extends BhcBlock implements EntityBlock {
    /**
     * Resolved in newBlockEntity rather than here, so registration order between block and entity
     * type does not matter to the constructor.
     */
    private final Supplier<? extends BlockEntityType<HoloSignBlockEntity>> type;

    /** Client screen-opener; a no-op by default. */
    public static Consumer<HoloSignBlockEntity> editor = be -> {};

    public HoloSignBlock(BlockBehaviour.Properties properties,
            Supplier<? extends BlockEntityType<HoloSignBlockEntity>> type) {
        super(properties);
        this.type = type;
        // Until placement sets it, the facing defaults to south.
        registerDefaultState(stateDefinition.any().setValue(BhcProperties.FACING, Direction.SOUTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // FACING is the only property, and it must be registered here for the constructor's
        // setValue to work.
        builder.add(BhcProperties.FACING);
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new HoloSignBlockEntity(type.get(), pos, state);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Reversing the player's look direction turns the board toward them, just as the arrow
        // sign does.
        return defaultBlockState().setValue(BhcProperties.FACING,
                context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
            Player player, BlockHitResult hit) {
        // Only the client opens the editor, and only when the entity at pos is a
        // HoloSignBlockEntity. The server just reports SUCCESS.
        if (level.isClientSide()
                && level.getBlockEntity(pos) instanceof HoloSignBlockEntity sign) {
            editor.accept(sign);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    protected void onRemovedFromWorld(BlockState state, Level level, BlockPos pos) {
        // The key comes from the same SurfaceBlockEntity.address call that HoloTableBlock uses, so
        // both blocks drop entries keyed the same way.
        DisplaySurfaces.remove(SurfaceBlockEntity.address(level, pos));
    }

    @Override
    protected VoxelShape computeShape(BlockState state) {
        // Between the 2-pixel base and the board, which starts at y 5, there is a gap with no hit
        // shape.
        return BhcShapes.horizontal(state.getValue(BhcProperties.FACING),
                BhcShapes.box(2, 0, 6, 14, 2, 10),     // post + base
                BhcShapes.box(0, 5, 7.5, 16, 16, 8.5)); // board
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        // Only FACING is stored, so rotating turns just that.
        return state.setValue(BhcProperties.FACING, rotation.rotate(state.getValue(BhcProperties.FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // Mirroring goes through the rotation that Mirror.getRotation gives for the current
        // facing, which rotate above then applies.
        return state.rotate(mirror.getRotation(state.getValue(BhcProperties.FACING)));
    }
}
