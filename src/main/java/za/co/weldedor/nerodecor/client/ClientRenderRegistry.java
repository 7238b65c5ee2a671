package za.co.weldedor.nerodecor.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

import za.co.weldedor.nerodecor.chroma.client.ChromaAnimationClient;
import za.co.weldedor.nerodecor.client.collections.BulkheadHoloCommandClient;
import za.co.weldedor.nerodecor.client.collections.LabGantryConduitsClient;
import za.co.weldedor.nerodecor.client.collections.LightsWorldsAncientsGreeblesClient;

/**
 * Client render registration blueprint.
 *
 * <p>Domain client classes add entries during {@link #bootstrap()}; the collected lists are read
 * back through the accessors below.
 */
public final class ClientRenderRegistry {
    /** Render layer categories. */
    public enum Layer {
        CUTOUT,
        TRANSLUCENT
    }

    /** Block render-layer entry. */
    public record BlockLayer(Supplier<? extends Block> block, Layer layer) {
    }

    /** Block-entity renderer entry. */
    public record BlockEntityRendererEntry(Supplier<? extends BlockEntityType<?>> type, BlockEntityRendererProvider provider) {
    }

    /** Entity renderer entry. */
    public record EntityRendererEntry(Supplier<? extends EntityType<?>> type, EntityRendererProvider provider) {
    }

    private static final List<BlockLayer> BLOCK_LAYERS = new ArrayList<>();
    private static final List<BlockEntityRendererEntry> BLOCK_ENTITY_RENDERERS = new ArrayList<>();
    private static final List<EntityRendererEntry> ENTITY_RENDERERS = new ArrayList<>();

    private static boolean bootstrapped;

    private ClientRenderRegistry() {
    }

    /**
     * Lets every domain client class register its entries; calls after the first do nothing.
     */
    public static void bootstrap() {
        // The guard is not synchronized, so bootstrap is expected to run from a single thread.
        if (bootstrapped) {
            return;
        }
        // The flag is set before the registrations run, so a register call that re-enters
        // bootstrap returns instead of adding entries twice.
        bootstrapped = true;

        LightsWorldsAncientsGreeblesClient.register();
        BulkheadHoloCommandClient.register();
        LabGantryConduitsClient.register();
        ChromaAnimationClient.register();
    }

    // ---------------------------------------------------------------------
    // Registration helpers (consumed by domain *Client classes)
    // ---------------------------------------------------------------------

    /** Register a block to be assigned to a render-layer category. */
    public static void blockLayer(Supplier<? extends Block> block, Layer layer) {
        BLOCK_LAYERS.add(new BlockLayer(block, layer));
    }

    /** Register a block-entity renderer provider. */
    public static void blockEntityRenderer(
            Supplier<? extends BlockEntityType<?>> type, BlockEntityRendererProvider provider) {
        BLOCK_ENTITY_RENDERERS.add(new BlockEntityRendererEntry(type, provider));
    }

    /** Register an entity renderer provider. */
    public static void entityRenderer(
            Supplier<? extends EntityType<?>> type, EntityRendererProvider provider) {
        ENTITY_RENDERERS.add(new EntityRendererEntry(type, provider));
    }

    // ---------------------------------------------------------------------
    // Read-only views of the registered entries
    // ---------------------------------------------------------------------

    public static List<BlockLayer> blockLayers() {
        // These views are read-only wrappers over the live lists, so entries registered later
        // still show through them.
        return Collections.unmodifiableList(BLOCK_LAYERS);
    }

    public static List<BlockEntityRendererEntry> blockEntityRenderers() {
        return Collections.unmodifiableList(BLOCK_ENTITY_RENDERERS);
    }

    public static List<EntityRendererEntry> entityRenderers() {
        return Collections.unmodifiableList(ENTITY_RENDERERS);
    }
}
