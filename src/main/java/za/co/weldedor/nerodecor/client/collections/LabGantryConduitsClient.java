/*
 * Sets the render layers for the lab, gantry, conduit and testing-range blocks, all of them
 * CUTOUT, and binds a renderer to the seat entity. It keeps no state. Unlike the bulkhead kit, it
 * binds no block entity renderers.
 */
package za.co.weldedor.nerodecor.client.collections;

import net.minecraft.client.renderer.entity.NoopRenderer;

import za.co.weldedor.nerodecor.client.ClientRenderRegistry;
import za.co.weldedor.nerodecor.registry.collections.LabGantryConduitsBlocks;

/**
 * Client wiring for the lab + gantry + conduits kit — block render layers and the seat entity
 * renderer.
 */
public final class LabGantryConduitsClient {

    /**
     * Holds only static wiring, so no instance is ever made.
     */
    private LabGantryConduitsClient() {}

    /**
     * Every layer call uses CUTOUT. The one other call binds the vanilla NoopRenderer to SEAT, so
     * the entity has a renderer without anything being drawn.
     */
    public static void register() {
        // Lab.
        ClientRenderRegistry.blockLayer(LabGantryConduitsBlocks.FUME_HOOD, ClientRenderRegistry.Layer.CUTOUT);
        ClientRenderRegistry.blockLayer(LabGantryConduitsBlocks.SPECIMEN_TANK, ClientRenderRegistry.Layer.CUTOUT);
        ClientRenderRegistry.blockLayer(LabGantryConduitsBlocks.SAMPLE_FRIDGE, ClientRenderRegistry.Layer.CUTOUT);
        ClientRenderRegistry.blockLayer(LabGantryConduitsBlocks.PLANTER, ClientRenderRegistry.Layer.CUTOUT);
        // Gantry: catwalks, railing, ladder, grates and truss.
        ClientRenderRegistry.blockLayer(LabGantryConduitsBlocks.CATWALK, ClientRenderRegistry.Layer.CUTOUT);
        // Each catwalk, grate and truss variant needs its own layer call, including the stairs and
        // the slab.
        ClientRenderRegistry.blockLayer(LabGantryConduitsBlocks.CATWALK_STAIRS, ClientRenderRegistry.Layer.CUTOUT);
        ClientRenderRegistry.blockLayer(LabGantryConduitsBlocks.RAILING, ClientRenderRegistry.Layer.CUTOUT);
        ClientRenderRegistry.blockLayer(LabGantryConduitsBlocks.GANTRY_LADDER, ClientRenderRegistry.Layer.CUTOUT);
        ClientRenderRegistry.blockLayer(LabGantryConduitsBlocks.FLOOR_GRATE, ClientRenderRegistry.Layer.CUTOUT);
        ClientRenderRegistry.blockLayer(LabGantryConduitsBlocks.FLOOR_GRATE_SLAB, ClientRenderRegistry.Layer.CUTOUT);
        ClientRenderRegistry.blockLayer(LabGantryConduitsBlocks.TRUSS_BEAM, ClientRenderRegistry.Layer.CUTOUT);
        // Conduits.
        ClientRenderRegistry.blockLayer(LabGantryConduitsBlocks.PIPE_VALVE, ClientRenderRegistry.Layer.CUTOUT);
        // The conduit props follow the same CUTOUT rule as the rest of this kit.
        ClientRenderRegistry.blockLayer(LabGantryConduitsBlocks.PIPE_GAUGE, ClientRenderRegistry.Layer.CUTOUT);
        ClientRenderRegistry.blockLayer(LabGantryConduitsBlocks.HANGING_CABLES, ClientRenderRegistry.Layer.CUTOUT);
        ClientRenderRegistry.blockLayer(LabGantryConduitsBlocks.COOLANT_TUBE, ClientRenderRegistry.Layer.CUTOUT);
        // Testing range.
        ClientRenderRegistry.blockLayer(LabGantryConduitsBlocks.BEAM_EMITTER_PROP, ClientRenderRegistry.Layer.CUTOUT);
        // The seat entity renders nothing.
        ClientRenderRegistry.entityRenderer(LabGantryConduitsBlocks.SEAT, NoopRenderer::new);

    }
}
