// Stand-in for nerolandcore's DisplayAddress: where a block display lives, a dimension and a position.
package za.co.weldedor.nerolandcore.link.display;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public record DisplayAddress(ResourceKey<Level> dimension, BlockPos pos) {
    public static DisplayAddress of(ResourceKey<Level> dimension, BlockPos pos) {
        return new DisplayAddress(dimension, pos.immutable());
    }
}
