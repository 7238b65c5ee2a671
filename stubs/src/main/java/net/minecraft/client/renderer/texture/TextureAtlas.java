// Stand-in for Minecraft's TextureAtlas: sprites laid out on one atlas. No images are loaded here: each sprite
// name gets the next free 16-pixel cell of a 1024-pixel atlas (64 x 64 cells) the first time it is asked for.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public class TextureAtlas extends AbstractTexture {
    public static final Identifier LOCATION_BLOCKS = Identifier.withDefaultNamespace("textures/atlas/blocks.png");
    private static final int CELLS = 64;

    private final Map<Identifier, TextureAtlasSprite> sprites = new HashMap<>();

    public synchronized TextureAtlasSprite getSprite(Identifier name) {
        return sprites.computeIfAbsent(name, n -> {
            // After 4096 names the cells repeat (name 4097 shares cell 0), while the game gives
            // each sprite its own place.
            int cell = sprites.size() % (CELLS * CELLS);
            float u = (float) (cell % CELLS) / CELLS;
            float v = (float) (cell / CELLS) / CELLS;
            return new TextureAtlasSprite(u, u + 1.0f / CELLS, v, v + 1.0f / CELLS);
        });
    }
}
