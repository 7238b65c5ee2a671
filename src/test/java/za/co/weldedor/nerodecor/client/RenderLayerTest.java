/*
 * Checks the render layers the client entry registers against the list the client registry
 * declares, across every registered block, so a missing or extra layer fails.
 */
package za.co.weldedor.nerodecor.client;

import static org.junit.jupiter.api.Assertions.*;
import static za.co.weldedor.nerodecor.TestWorld.block;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import net.fabricmc.fabric.api.blockrenderlayer.v1.BlockRenderLayerMap;
import net.minecraft.client.renderer.chunk.ChunkSectionLayer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Block;

import za.co.weldedor.nerodecor.TestMod;

/** The block render layers the client entry hands to the loader, as the chunk mesher asks them. */
class RenderLayerTest {
    @Test
    void theCollectionsLayeredBlocksAreOnTheirLayersAndNoOtherBlockIs() {
        TestMod.bootClient();
        Map<Block, ChunkSectionLayer> wanted = new HashMap<>();
        for (var e : ClientRenderRegistry.blockLayers()) {
            // Layer names map onto the chunk-layer enum by name, and a name with no matching
            // constant makes valueOf throw.
            wanted.put(e.block().get(), ChunkSectionLayer.valueOf(e.layer().name()));
        }
        // Vanilla blocks are covered too, and a block absent from the expected map must have no
        // layer at all.
        for (Block b : BuiltInRegistries.BLOCK) {
            assertEquals(wanted.get(b), BlockRenderLayerMap.get(b), b.toString());
        }
        assertEquals(ChunkSectionLayer.CUTOUT, BlockRenderLayerMap.get(block("light_strip")));
        assertEquals(ChunkSectionLayer.TRANSLUCENT, BlockRenderLayerMap.get(block("porthole")));
        assertNull(BlockRenderLayerMap.get(block("hull_nero_alloy")), "a solid block is given no layer");
    }
}
