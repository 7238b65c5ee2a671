// Stand-in for Minecraft's TextureManager: textures by name; it starts with the block atlas.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

public class TextureManager {
    private final Map<Identifier, AbstractTexture> textures = new HashMap<>();

    public TextureManager() {
        textures.put(TextureAtlas.LOCATION_BLOCKS, new TextureAtlas());
    }

    @Nullable
    public AbstractTexture getTexture(Identifier id) {
        return textures.get(id);
    }
}
