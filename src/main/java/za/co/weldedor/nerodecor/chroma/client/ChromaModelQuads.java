package za.co.weldedor.nerodecor.chroma.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.builders.UVPair;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.chunk.ChunkSectionLayer;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Vector3fc;

/**
 * Walks a block state's baked block model into raw float quads, culling faces with
 * {@link Block#shouldRenderFace}. Only tinted quads are emitted.
 *
 * <p>Per-quad payload is {@link #FLOATS_PER_QUAD} plain floats - x,y,z plus the quad's
 * u,v for each of its four corners.
 */
public final class ChromaModelQuads {
    /** 4 corners of x,y,z, u,v - see class doc. */
    public static final int FLOATS_PER_QUAD = 20;

    /** {@code null} = quads without a cull face: always emitted. */
    private static final Direction[] FACES = {null, Direction.DOWN, Direction.UP, Direction.NORTH,
            Direction.SOUTH, Direction.WEST, Direction.EAST};

    private ChromaModelQuads() {
    }

    /**
     * Receives one quad at a time.
     */
    @FunctionalInterface
    public interface Sink {
        /**
         * @param vertexData {@link #FLOATS_PER_QUAD} floats; sink must copy what it keeps - the
         *     buffer is reused for the next quad
         * @param translucent quad's source layer is {@code ChunkSectionLayer.TRANSLUCENT}
         */
        void quad(float[] vertexData, boolean translucent);
    }

    /**
     * Whether one face of the block should be drawn against its neighbour. {@code null}
     * (no cull face) always draws.
     */
    public static boolean faceVisible(BlockGetter level, BlockPos pos, BlockState state, Direction dir) {
        if (dir == null) return true;
        BlockPos neighbour = pos.relative(dir);
        return Block.shouldRenderFace(state, level.getBlockState(neighbour), dir);
    }

    /**
     * Walks every tinted quad of {@code state}'s baked model on visible faces and feeds
     * {@code sink}. {@code pos} seeds the model's part selection via {@code state.getSeed()}.
     */
    public static void collect(BlockGetter level, BlockPos pos, BlockState state, Sink sink) {
        // One buffer is shared by every quad emitted. Sinks must copy it before the next call
        // overwrites it.
        float[] buf = new float[FLOATS_PER_QUAD];
        // The state's positional seed drives part selection, so the same model variant is chosen
        // for the same position.
        long seed = state.getSeed(pos);
        RandomSource random = RandomSource.create(seed);

        Minecraft mc = Minecraft.getInstance();
        BlockStateModel model = mc.getModelManager().getBlockStateModelSet().get(state);
        List<BlockStateModelPart> parts = new ArrayList<>();
        // Parts are gathered once and reused for all seven face groups.
        model.collectParts(random, parts);
        for (Direction dir : FACES) {
            // The face is tested once per direction, before walking any part, so a hidden face
            // skips all of its quads.
            if (!faceVisible(level, pos, state, dir)) continue;
            for (BlockStateModelPart part : parts) {
                for (BakedQuad q : part.getQuads(dir)) {
                    // Only tinted quads can take a chroma color, so quads with a negative tint
                    // index are dropped.
                    if (q.materialInfo().tintIndex() < 0) continue; // skip untinted quads
                    for (int c = 0; c < 4; c++) {
                        Vector3fc p = q.position(c);
                        long uv = q.packedUV(c);
                        put(buf, c, p.x(), p.y(), p.z(), UVPair.unpackU(uv), UVPair.unpackV(uv));
                    }
                    sink.quad(buf, q.materialInfo().layer() == ChunkSectionLayer.TRANSLUCENT);
                }
            }
        }
    }

    private static void put(float[] buf, int corner, float x, float y, float z, float u, float v) {
        // Each corner takes 5 floats (x, y, z, u, v). For example, corner 3 starts at offset 15,
        // filling up to FLOATS_PER_QUAD.
        int o = corner * 5;
        buf[o] = x;
        buf[o + 1] = y;
        buf[o + 2] = z;
        buf[o + 3] = u;
        buf[o + 4] = v;
    }

    private static void putVertices(float[] buf, int[] v) {
        for (int c = 0; c < 4; c++) {
            // The source packs 8 ints per vertex. Position and UV floats are read back from their
            // raw bits, and color and lightmap are skipped.
            int o = c * 8; // X,Y,Z,COLOR,U,V,UNUSED,LIGHTMAP
            put(buf, c, Float.intBitsToFloat(v[o]), Float.intBitsToFloat(v[o + 1]),
                    Float.intBitsToFloat(v[o + 2]), Float.intBitsToFloat(v[o + 4]),
                    Float.intBitsToFloat(v[o + 5]));
        }
    }
}
