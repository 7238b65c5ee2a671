package za.co.weldedor.nerodecor.content.block.bulkhead;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** Minimal block entity base that persists its data and syncs it to clients. Subclasses own their
 *  {@code write}/{@code read} so each can store exactly what it needs. */
public abstract class SyncedBlockEntity extends BlockEntity {
    protected SyncedBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    protected abstract void write(ValueOutput output);

    protected abstract void read(ValueInput input);

    /** Persist and push to clients (re-send the block so the client re-reads its data via {@link #read}). */
    public void sync() {
        // Marks the chunk dirty even on the client, but the packet is only sent from the server.
        this.setChanged();
        if (level != null && !level.isClientSide()) {
            // The same state is passed as old and new, so only the block entity data is sent
            // again, with no shape or neighbour changes.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        // Subclass data is written after the base fields, and read back in the same order below.
        write(output);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        read(input);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Only the subclass's own fields go into the initial chunk sync, the same data the update
        // packet carries.
        return saveCustomOnly(registries);
    }
}
