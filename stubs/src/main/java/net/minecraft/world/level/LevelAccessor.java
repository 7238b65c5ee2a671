// Stand-in for Minecraft's LevelAccessor: a level that can be read, changed and have ticks scheduled.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

public interface LevelAccessor extends LevelReader, ScheduledTickAccess {
    RandomSource getRandom();

    boolean setBlock(BlockPos pos, BlockState state, int flags);
}
