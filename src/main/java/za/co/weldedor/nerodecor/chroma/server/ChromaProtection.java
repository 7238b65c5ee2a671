package za.co.weldedor.nerodecor.chroma.server;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.state.BlockState;

import za.co.weldedor.nerodecor.platform.Services;

/**
 * Extension point for land-claim protection, loaded as a platform service.
 *
 * @see ChromaGuard
 */
public interface ChromaProtection {
    /**
     * @return false to forbid the actor recoloring this block at this position
     */
    boolean allowsEdit(ServerPlayer actor, ServerLevel level, BlockPos pos, BlockState state);

    /**
     * Every caller gets the same instance, loaded once.
     */
    static ChromaProtection get() {
        return Holder.INSTANCE;
    }

    /** Lazily resolves the service on first use (holder idiom). */
    final class Holder {
        /**
         * Class initialization loads the service on the first get() and is thread-safe by JVM
         * rules.
         */
        private static final ChromaProtection INSTANCE = Services.load(ChromaProtection.class);

        private Holder() {}
    }
}
