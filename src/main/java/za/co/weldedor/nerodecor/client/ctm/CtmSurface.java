package za.co.weldedor.nerodecor.client.ctm;

import net.minecraft.world.level.block.state.BlockState;

/**
 * Block-side contract for blocks that take part in connected textures.
 */
public interface CtmSurface {
    /** Connectivity key for this state. */
    CtmKey ctmKey(BlockState state);

    /** Sheet layout. Defaults to {@link CtmStyle#FULL}. */
    default CtmStyle ctmStyle() {
        // Surfaces that lay out their sheet differently override this.
        return CtmStyle.FULL;
    }
}
