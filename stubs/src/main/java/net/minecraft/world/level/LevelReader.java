// Stand-in for Minecraft's LevelReader: a readable level (what updateShape gets).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public interface LevelReader extends BlockGetter {
    boolean isClientSide();

    boolean hasChunkAt(BlockPos pos);
}
