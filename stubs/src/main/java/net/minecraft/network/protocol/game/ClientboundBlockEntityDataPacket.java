// Stand-in for Minecraft's ClientboundBlockEntityDataPacket: a block entity's update for the client, carrying the
// data its getUpdateTag gives.
package net.minecraft.network.protocol.game;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class ClientboundBlockEntityDataPacket implements Packet<ClientGamePacketListener> {
    /**
     * Only the tag is kept; the game's packet also carries the position and the block entity type.
     */
    private final CompoundTag tag;

    private ClientboundBlockEntityDataPacket(CompoundTag tag) {
        this.tag = tag;
    }

    public static ClientboundBlockEntityDataPacket create(BlockEntity blockEntity) {
        return new ClientboundBlockEntityDataPacket(blockEntity.getUpdateTag(null));
    }

    public CompoundTag getTag() {
        return tag;
    }
}
