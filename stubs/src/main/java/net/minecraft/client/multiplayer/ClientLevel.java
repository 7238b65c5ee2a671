// Stand-in for Minecraft's ClientLevel: the client's view of the server's level in the same JVM. Blocks, block
// entities and time are read from that level (what the game's packets would keep in step); the client side is
// marked, so blocks used through it act as on a client. Sections marked for re-meshing are counted.
package net.minecraft.client.multiplayer;

import java.util.Collection;

import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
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
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return source.getBlockState(pos);
    }

    @Override
    @Nullable
    public BlockEntity getBlockEntity(BlockPos pos) {
        return source.getBlockEntity(pos);
    }

    @Override
    public Collection<BlockEntity> blockEntities() {
        return source.blockEntities();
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
        dirtySections += (long) (maxX - minX + 1) * (maxY - minY + 1) * (maxZ - minZ + 1);
    }
}
