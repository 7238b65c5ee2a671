/*
 * Answers ChromaProtection edit checks on NeoForge by posting a BreakBlockEvent for the player,
 * level, position and state, so any break-protection listener can veto a chroma edit.
 */
package za.co.weldedor.nerodecor.platform;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;

import za.co.weldedor.nerodecor.chroma.server.ChromaProtection;

/** NeoForge {@link ChromaProtection}: defers to every {@code BreakBlockEvent} listener. */
public final class NeoForgeChromaProtection implements ChromaProtection {
    @Override
    public boolean allowsEdit(ServerPlayer player, ServerLevel level, BlockPos pos, BlockState state) {
        // post returns the event after its listeners have run; if any listener cancelled it, the
        // edit is refused. The event only asks the question, and no block is broken here.
        return !NeoForge.EVENT_BUS.post(new BreakBlockEvent(level, pos, state, player)).isCanceled();
    }
}
