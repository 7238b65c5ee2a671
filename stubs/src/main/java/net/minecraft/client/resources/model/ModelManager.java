// Stand-in for Minecraft's ModelManager: the baked block-state models.
package net.minecraft.client.resources.model;

import net.minecraft.client.renderer.block.BlockStateModelSet;
import net.minecraft.client.renderer.texture.TextureAtlas;

/**
 * Models bake lazily here, not on resource reload.
 */
public class ModelManager {
    private final BlockStateModelSet blockStateModels;

    public ModelManager(TextureAtlas blockAtlas) {
        this.blockStateModels = new BlockStateModelSet(blockAtlas);
    }

    public BlockStateModelSet getBlockStateModelSet() {
        return blockStateModels;
    }
}
