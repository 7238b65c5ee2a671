package za.co.weldedor.nerodecor.chroma.server;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.state.BlockState;

/** Checks whether a player may make a Chroma-driven block edit. */
public final class ChromaGuard {
    private ChromaGuard() {
    }

    /**
     * @return true when the player may build here: build rights, interaction, world border, and
     *     {@link ChromaProtection}. A throwing protection check denies.
     */
    public static boolean mayEdit(ServerPlayer player, ServerLevel level, BlockPos pos, BlockState state) {
        // A null player, such as a non-player source, is always denied.
        if (player == null || !player.mayBuild()) {
            return false;
        }
        if (!level.mayInteract(player, pos)) {
            return false;
        }
        // Checked separately from mayInteract so an edit outside the world border is refused even
        // where interaction passes.
        if (!level.getWorldBorder().isWithinBounds(pos)) {
            return false;
        }
        try {
            // A protection hook that throws denies the edit instead of breaking the calling
            // operation.
            return ChromaProtection.get().allowsEdit(player, level, pos, state);
        } catch (RuntimeException runtimeException) {
            return false;
        }
    }
}
