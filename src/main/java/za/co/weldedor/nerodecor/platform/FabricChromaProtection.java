package za.co.weldedor.nerodecor.platform;

import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.state.BlockState;

import za.co.weldedor.nerodecor.chroma.server.ChromaProtection;

/**
 * Fabric {@link ChromaProtection} — asks the block-break event whether the player may edit
 * the block at this position.
 */
public final class FabricChromaProtection implements ChromaProtection {

    @Override
    public boolean allowsEdit(ServerPlayer player, ServerLevel level, BlockPos pos, BlockState state) {
        // Edit permission uses the same answer the Fabric before-break listeners would give for
        // breaking this block. Any listener that returns false denies the edit. The block entity
        // at the position, if there is one, is passed along to the listeners.
        return PlayerBlockBreakEvents.BEFORE
                .invoker()
                .beforeBlockBreak(level, player, pos, state, level.getBlockEntity(pos));
    }
}
