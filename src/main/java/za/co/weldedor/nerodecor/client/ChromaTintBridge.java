package za.co.weldedor.nerodecor.client;

import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import net.minecraft.client.color.block.BlockTintSource;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

import org.jetbrains.annotations.Nullable;

import za.co.weldedor.nerodecor.chroma.client.ChromaClientSync;
import za.co.weldedor.nerodecor.content.DecorColor;
import za.co.weldedor.nerodecor.content.DecorProperties;
import za.co.weldedor.nerodecor.registry.DecorBlocks;

/**
 * Block tint source that lets decor show the colour of the Chroma hub it is networked to, falling
 * back to the block's own colour when there is no hub colour.
 *
 * <p>{@link #color(BlockState)} always answers with the block's own colour; {@link #colorInWorld}
 * substitutes the hub colour from {@link ChromaClientSync} when one is known at the position.
 */
public final class ChromaTintBridge implements BlockTintSource {

    /** Tint source for blocks with a paint colour property. */
    public static final ChromaTintBridge PAINTED = new ChromaTintBridge(true);
    /** Tint source for blocks without a paint colour property. */
    public static final ChromaTintBridge PLAIN = new ChromaTintBridge(false);

    /** Own colour of the glowing fittings when they carry no paint. */
    public static final int IDLE_GLOW = 0x18_A3_B3;

    /** Registry paths, in the {@code nerodecor} namespace, of the glowing fittings. */
    private static final Set<String> GLOW_IDS = Set.of(
            "chroma_cube", "light_strip", "edge_trim", "floor_tile", "floor_tile_slab", "step_light",
            "ceiling_coffer", "light_pillar", "neon_tube", "light_pane", "sconce_bar", "halo_ring",
            "cage_lamp");

    /** The blocks matching {@link #GLOW_IDS}, resolved lazily on first query. */
    private static volatile Set<Block> glowBlocks;

    private final boolean painted;

    private ChromaTintBridge(boolean painted) {
        this.painted = painted;
    }

    /** The decor blocks that carry a paint colour. */
    public static Block[] paintedBlocks() {
        return DecorBlocks.paintableBlocks();
    }

    /** The decor blocks without a paint colour property. */
    public static Block[] plainBlocks() {
        return Arrays.stream(DecorBlocks.allBlocks())
                .filter(b -> !b.defaultBlockState().hasProperty(DecorProperties.COLOR))
                .toArray(Block[]::new);
    }

    /** The hub colour at the position when one is known, otherwise the block's own colour, opaque. */
    public static int tint(BlockState state, @Nullable BlockPos pos) {
        if (pos != null) {
            int hub = ChromaClientSync.colors().argbAt(pos.getX(), pos.getY(), pos.getZ());
            // Zero means no hub colour is known; a hub colour that is exactly 0 therefore also
            // falls back to the block's own colour.
            if (hub != 0) {
                return hub;
            }
        }
        // The own colour is stored as RGB, so full alpha is ORed in to make it opaque.
        return 0xFF000000 | ownColour(state);
    }

    /** Painted blocks use their stored colour; plain ones are white, or the idle glow if they glow. */
    private static int ownColour(BlockState state) {
        if (state.hasProperty(DecorProperties.COLOR)) {
            DecorColor colour = state.getValue(DecorProperties.COLOR);
            // An unpainted glowing fitting shows its idle glow colour rather than the natural tint.
            return colour == DecorColor.NATURAL && isGlow(state.getBlock()) ? IDLE_GLOW : colour.tint();
        }
        // Blocks without a paint property are white unless they glow, so the tint leaves their
        // texture colours unchanged.
        return isGlow(state.getBlock()) ? IDLE_GLOW : 0xFFFFFF;
    }

    /**
     * Whether a block is one of the glowing fittings, matched by registry id against
     * {@link #GLOW_IDS} over the {@link DecorBlocks} table.
     */
    public static boolean isGlow(Block block) {
        // The field is read once into a local so that a null check and a use cannot see two
        // different values.
        Set<Block> known = glowBlocks;
        if (known == null) {
            // The identity set compares block instances by reference, since each block is a
            // registry singleton.
            Set<Block> built = Collections.newSetFromMap(new IdentityHashMap<>());
            for (Block b : DecorBlocks.allBlocks()) {
                Identifier key = BuiltInRegistries.BLOCK.getKey(b);
                // The namespace is checked as well as the path, so a block from another namespace
                // that has the same path is not treated as a glowing fitting.
                if ("nerodecor".equals(key.getNamespace())
                        && GLOW_IDS.contains(key.getPath())) {
                    built.add(b);
                }
            }
            known = built;
            // Two threads racing here may each build the set, but both build the same contents,
            // and the volatile write publishes the finished set.
            glowBlocks = built;
        }
        return known.contains(block);
    }

    @Override
    public int color(BlockState state) {
        // Without a position only the block's own colour can be answered, so the hub colour is
        // never consulted here.
        return 0xFF000000 | ownColour(state);
    }

    @Override
    public int colorInWorld(BlockState state, BlockAndTintGetter level, BlockPos pos) {
        return tint(state, pos);
    }

    @Override
    public Set<Property<?>> relevantProperties() {
        // Only painted blocks' own colour depends on a block state property.
        return painted ? Set.of(DecorProperties.COLOR) : Set.of();
    }
}
