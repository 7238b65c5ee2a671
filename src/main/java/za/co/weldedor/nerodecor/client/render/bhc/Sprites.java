/*
 * Looks up sprites in the block atlas: it fetches the blocks atlas from the texture manager and
 * asks it for the sprite named from the collection and id.
 */
package za.co.weldedor.nerodecor.client.render.bhc;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.Identifier;

/** Sprite lookup in the block atlas. */
public final class Sprites {
    private Sprites() {
    }

    /** Sprite at {@code nerodecor:block/<collection>/<id>}. */
    public static TextureAtlasSprite get(String collection, String id) {
        AbstractTexture atlas = Minecraft.getInstance().getTextureManager().getTexture(TextureAtlas.LOCATION_BLOCKS);
        Identifier sprite = Identifier.fromNamespaceAndPath("nerodecor", "block/" + collection + "/" + id);
        // The result of getTexture is cast to TextureAtlas; e.g. get("lights", "lamp") asks the
        // atlas for nerodecor:block/lights/lamp.
        return ((TextureAtlas) atlas).getSprite(sprite);
    }
}
