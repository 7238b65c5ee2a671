// Stand-in for Fabric API's BlockRenderLayerMap: the chunk section layer given for a block (one given none is drawn
// solid), kept per block and read by whoever asks (no chunk mesher here).
package net.fabricmc.fabric.api.blockrenderlayer.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.renderer.chunk.ChunkSectionLayer;
import net.minecraft.world.level.block.Block;

import org.jetbrains.annotations.Nullable;

public final class BlockRenderLayerMap {
    private static final Map<Block, ChunkSectionLayer> LAYERS = new ConcurrentHashMap<>();

    private BlockRenderLayerMap() {
    }

    public static void putBlock(Block block, ChunkSectionLayer layer) {
        LAYERS.put(block, layer);
    }

    /** The layer given for the block; null when none was given. */
    @Nullable
    public static ChunkSectionLayer get(Block block) {
        return LAYERS.get(block);
    }
}
