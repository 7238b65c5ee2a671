/*
 * Defines the block tag nerodecor:chroma_capable, so which blocks can join a network is set by
 * data rather than code.
 */
package za.co.weldedor.nerodecor.chroma.server;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public final class ChromaTags {
    public static final TagKey<Block> CAPABLE =
            TagKey.create(Registries.BLOCK, Identifier.fromNamespaceAndPath("nerodecor", "chroma_capable"));

    private ChromaTags() {}

    public static boolean isCapable(BlockState state) {
        return state.is(CAPABLE);
    }
}
