/*
 * A mounted projector with a block entity that holds its beam switch. The block gives MountedBlock
 * a fixed 12×6×12 pixel box and builds a HoloProjectorBlockEntity from the supplied type. A
 * right-click on the server flips that entity's flag through toggle.
 */
package za.co.weldedor.nerodecor.content.block.holo;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

import za.co.weldedor.nerodecor.content.block.bulkhead.BhcShapes;
import za.co.weldedor.nerodecor.content.block.bulkhead.MountedBlock;

/**
 * Holographic projector. Right-click toggles the beam on the server.
 */
public class HoloProjectorBlock extends MountedBlock implements EntityBlock {
    /**
     * Resolved only in newBlockEntity, so the entity type need not exist yet when the block is
     * constructed.
     */
    private final Supplier<? extends BlockEntityType<HoloProjectorBlockEntity>> type;

    public HoloProjectorBlock(BlockBehaviour.Properties properties,
            Supplier<? extends BlockEntityType<HoloProjectorBlockEntity>> type) {
        super(properties, BhcShapes.box(2, 0, 2, 14, 6, 14));
        this.type = type;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new HoloProjectorBlockEntity(type.get(), pos, state);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
            Player player, BlockHitResult hit) {
        // The client changes nothing. If the entity is missing or of another class, the pattern
        // fails and the click still returns SUCCESS on both sides.
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof HoloProjectorBlockEntity be) {
            be.toggle();
        }
        return InteractionResult.SUCCESS;
    }
}
