// Stand-in for Minecraft's LevelChunk: a view of one 16-wide column of a level (the level keeps the blocks).
package net.minecraft.world.level.chunk;

import java.util.function.BiConsumer;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunk {
    private final Level level;
    private final ChunkPos pos;

    public LevelChunk(Level level, ChunkPos pos) {
        this.level = level;
        this.pos = pos;
    }

    public ChunkPos getPos() {
        return pos;
    }

    /** Calls back once for each block in the column whose state matches. */
    public void findBlocks(Predicate<BlockState> filter, BiConsumer<BlockPos, BlockState> output) {
        for (BlockPos p : level.blockPositions()) {
            if (new ChunkPos(p).equals(pos)) {
                BlockState state = level.getBlockState(p);
                if (filter.test(state)) {
                    output.accept(p, state);
                }
            }
        }
    }
}
