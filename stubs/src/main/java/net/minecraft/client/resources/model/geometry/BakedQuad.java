// Stand-in for Minecraft's BakedQuad: one face quad of a baked model: four corner positions (block units) and
// packed atlas UVs (UVPair.pack), its tint index and chunk layer.
package net.minecraft.client.resources.model.geometry;

import net.minecraft.client.renderer.chunk.ChunkSectionLayer;

import org.joml.Vector3fc;

public record BakedQuad(Vector3fc[] positions, long[] packedUVs, MaterialInfo materialInfo) {
    public Vector3fc position(int corner) {
        return positions[corner];
    }

    public long packedUV(int corner) {
        return packedUVs[corner];
    }

    /** {@code tintIndex} -1 means the quad takes no tint. */
    public record MaterialInfo(int tintIndex, ChunkSectionLayer layer) {
    }
}
