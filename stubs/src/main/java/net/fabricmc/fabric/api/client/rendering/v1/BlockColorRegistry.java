// Stand-in for Fabric API's block colour registration: the tint sources of each block's tinted faces (tint index
// i takes source i), read by the chunk mesher (here: by whoever asks for a block's colour).
package net.fabricmc.fabric.api.client.rendering.v1;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.color.block.BlockTintSource;
import net.minecraft.world.level.block.Block;

public final class BlockColorRegistry {
    private static final Map<Block, List<BlockTintSource>> SOURCES = new ConcurrentHashMap<>();

    private BlockColorRegistry() {
    }

    public static void register(List<BlockTintSource> tintSources, Block... blocks) {
        for (Block block : blocks) {
            SOURCES.put(block, List.copyOf(tintSources));
        }
    }

    /** The block's tint sources; empty when it has none. */
    public static List<BlockTintSource> get(Block block) {
        return SOURCES.getOrDefault(block, List.of());
    }
}
