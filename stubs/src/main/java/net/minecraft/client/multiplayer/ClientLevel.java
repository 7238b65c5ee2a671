// Stand-in for Minecraft's ClientLevel: the client's view of the server's level in the same JVM. Blocks and time
// are read from that level (what the game's packets would keep in step); the client side is marked, so blocks used
// through it act as on a client. Block entities are the client's own: made when the client first sees one, filled
// from the server's update tag, and refilled from the update packet of each block update the server sends. Sections
// marked for re-meshing are counted.
package net.minecraft.client.multiplayer;

import java.util.Collection;

import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class ClientLevel extends Level implements BlockAndTintGetter {
    private final Level source;
    /** How many chunk sections were marked for re-meshing so far. */
    public long dirtySections;

    public ClientLevel(Level source) {
        super(source.dimension(), true);
        this.source = source;
        if (source instanceof ServerLevel server) {
            server.addWatcher(this::blockUpdated);
        }
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return source.getBlockState(pos);
    }

    /**
     * The client's copy of the block entity the server has at pos, made and filled from the server's update tag
     * when there is none yet (or one of another type); none, and any copy dropped, where the server has none.
     */
    @Override
    @Nullable
    public BlockEntity getBlockEntity(BlockPos pos) {
        BlockEntity server = source.getBlockEntity(pos);
        BlockEntity mine = super.getBlockEntity(pos);
        if (mine != null && (server == null || mine.getType() != server.getType())) {
            removeBlockEntity(pos);
            mine = null;
        }
        if (server == null) {
            return null;
        }
        BlockState state = server.getBlockState();
        if (mine == null) {
            mine = ((EntityBlock) state.getBlock()).newBlockEntity(pos, state);
            setBlockEntity(mine);
            mine.loadCustomOnly(server.getUpdateTag(null));
        }
        mine.setBlockState(state);
        return mine;
    }

    /** A block update from the server: the copy there follows the block, then reads the packet's data. */
    private void blockUpdated(BlockPos pos, @Nullable Packet<ClientGamePacketListener> packet) {
        BlockEntity mine = getBlockEntity(pos);
        if (mine != null && packet instanceof ClientboundBlockEntityDataPacket data) {
            mine.loadCustomOnly(data.getTag());
        }
    }

    @Override
    public Collection<BlockEntity> blockEntities() {
        return source.blockEntities().stream().map(be -> getBlockEntity(be.getBlockPos())).toList();
    }

    @Override
    public boolean isLoaded(BlockPos pos) {
        return source.isLoaded(pos);
    }

    @Override
    public long getGameTime() {
        return source.getGameTime();
    }

    /** The overworld's time of day, which "time set" changes (the host has the one level). */
    public long getOverworldClockTime() {
        return source instanceof ServerLevel server ? server.getDefaultClockTime() : 0;
    }

    /** Marks the chunk sections in the box (section coordinates, inclusive) to be drawn again. */
    public void setSectionRangeDirty(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        // This only counts the sections, while the game queues them to be meshed again.
        dirtySections += (long) (maxX - minX + 1) * (maxY - minY + 1) * (maxZ - minZ + 1);
    }
}
