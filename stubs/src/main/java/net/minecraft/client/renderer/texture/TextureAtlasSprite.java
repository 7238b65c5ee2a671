// Stand-in for Minecraft's TextureAtlasSprite: a sprite's place on its atlas; getU/getV map a sprite-relative
// coordinate (0..1) into atlas coordinates.
package net.minecraft.client.renderer.texture;

public class TextureAtlasSprite {
    private final float u0;
    private final float u1;
    private final float v0;
    private final float v1;

    public TextureAtlasSprite(float u0, float u1, float v0, float v1) {
        this.u0 = u0;
        this.u1 = u1;
        this.v0 = v0;
        this.v1 = v1;
    }

    public float getU(float f) {
        return u0 + (u1 - u0) * f;
    }

    public float getV(float f) {
        return v0 + (v1 - v0) * f;
    }
}
