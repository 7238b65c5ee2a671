// Stand-in for Minecraft's block-state model set: the model of each block state. No model files are loaded here:
// every block but air is a full cube whose six faces (each culled by its own side) are tinted (tint index 0) and
// textured with the atlas sprite "<namespace>:block/<path>" of the block's registry name.
package net.minecraft.client.renderer.block;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.builders.UVPair;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.chunk.ChunkSectionLayer;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Vector3f;
import org.joml.Vector3fc;

public class BlockStateModelSet {
    /** Corner positions (x y z, 0 or 1) of each face, in Direction order DOWN UP NORTH SOUTH WEST EAST. */
    private static final String[] CORNERS = {"001000100101", "010011111110", "110100000010", "011001101111",
            "010000001011", "111101100110"};
    private static final float[] U = {0, 0, 1, 1};
    private static final float[] V = {0, 1, 1, 0};

    private final TextureAtlas atlas;
    private final Map<BlockState, BlockStateModel> models = new IdentityHashMap<>();

    public BlockStateModelSet(TextureAtlas atlas) {
        this.atlas = atlas;
    }

    public synchronized BlockStateModel get(BlockState state) {
        return models.computeIfAbsent(state, this::bake);
    }

    private BlockStateModel bake(BlockState state) {
        if (state.isAir()) {
            return (random, parts) -> {
            };
        }
        Identifier key = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        TextureAtlasSprite sprite = atlas.getSprite(key == null ? Identifier.withDefaultNamespace("block/missing")
                : Identifier.fromNamespaceAndPath(key.getNamespace(), "block/" + key.getPath()));
        Map<Direction, List<BakedQuad>> faces = new IdentityHashMap<>();
        for (Direction face : Direction.values()) {
            String c = CORNERS[face.ordinal()];
            Vector3fc[] positions = new Vector3fc[4];
            long[] uvs = new long[4];
            for (int i = 0; i < 4; i++) {
                positions[i] = new Vector3f(c.charAt(i * 3) - '0', c.charAt(i * 3 + 1) - '0', c.charAt(i * 3 + 2) - '0');
                uvs[i] = UVPair.pack(sprite.getU(U[i]), sprite.getV(V[i]));
            }
            faces.put(face, List.of(new BakedQuad(positions, uvs,
                    new BakedQuad.MaterialInfo(0, ChunkSectionLayer.SOLID))));
        }
        return (random, parts) -> parts.add(face -> face == null ? List.of() : faces.get(face));
    }
}
