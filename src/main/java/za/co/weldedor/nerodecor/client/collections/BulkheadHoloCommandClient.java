/*
 * Assigns render layers to the bulkhead and holo-command kit's blocks, binds a renderer factory to
 * each of its ten block entity types, and installs the client side of the holo sign editor hook.
 * Every call goes through ClientRenderRegistry, and every block entity type bound here also has
 * its block given a layer. The only state touched is the static HoloSignBlock.editor field, which
 * the block reads when it needs to open an editor, so it does nothing on the client until
 * register() has run.
 */
package za.co.weldedor.nerodecor.client.collections;

import net.minecraft.client.Minecraft;

import za.co.weldedor.nerodecor.client.ClientRenderRegistry;
import za.co.weldedor.nerodecor.client.render.bulkhead.BlastDoorRenderer;
import za.co.weldedor.nerodecor.client.render.bulkhead.IrisHatchRenderer;
import za.co.weldedor.nerodecor.client.render.bulkhead.ShutterRenderer;
import za.co.weldedor.nerodecor.client.render.bulkhead.SlidingDoorRenderer;
import za.co.weldedor.nerodecor.client.render.bulkhead.TrapdoorRenderer;
import za.co.weldedor.nerodecor.client.render.command.WallScreenRenderer;
import za.co.weldedor.nerodecor.client.render.holo.HoloProjectorRenderer;
import za.co.weldedor.nerodecor.client.render.holo.HoloSignEditScreen;
import za.co.weldedor.nerodecor.client.render.holo.HoloSignRenderer;
import za.co.weldedor.nerodecor.client.render.holo.HoloTableRenderer;
import za.co.weldedor.nerodecor.client.render.holo.WorldGlobeRenderer;
import za.co.weldedor.nerodecor.content.block.holo.HoloSignBlock;
import za.co.weldedor.nerodecor.registry.collections.BulkheadHoloCommandBlocks;

/**
 * Client wiring for the bulkhead + holo-command kit — block render layers, BlockEntity
 * renderers and the holo sign editor hook.
 */
public final class BulkheadHoloCommandClient {

    /**
     * Holds only static wiring, so no instance is ever made.
     */
    private BulkheadHoloCommandClient() {}

    /**
     * Layer calls pass the registry handles directly. Only the block entity renderers below are
     * wrapped in suppliers. Each call stands alone, so the order within a group does not matter.
     */
    public static void register() {
        // Animated doorways and airlock fittings.
        ClientRenderRegistry.blockLayer(BulkheadHoloCommandBlocks.SLIDING_DOOR, ClientRenderRegistry.Layer.CUTOUT);
        ClientRenderRegistry.blockLayer(BulkheadHoloCommandBlocks.IRIS_HATCH, ClientRenderRegistry.Layer.CUTOUT);
        ClientRenderRegistry.blockLayer(BulkheadHoloCommandBlocks.BLAST_DOOR, ClientRenderRegistry.Layer.CUTOUT);
        ClientRenderRegistry.blockLayer(BulkheadHoloCommandBlocks.PRESSURE_TRAPDOOR, ClientRenderRegistry.Layer.CUTOUT);
        // The frame, status light and access pad get a layer but no block entity renderer below.
        // The four doors above each get both.
        ClientRenderRegistry.blockLayer(BulkheadHoloCommandBlocks.AIRLOCK_FRAME, ClientRenderRegistry.Layer.CUTOUT);
        ClientRenderRegistry.blockLayer(BulkheadHoloCommandBlocks.DOOR_STATUS_LIGHT, ClientRenderRegistry.Layer.CUTOUT);
        ClientRenderRegistry.blockLayer(BulkheadHoloCommandBlocks.ACCESS_PAD, ClientRenderRegistry.Layer.CUTOUT);

        // Windows, glass, shutter and projector.
        ClientRenderRegistry.blockLayer(BulkheadHoloCommandBlocks.VIEWPORT_FRAME, ClientRenderRegistry.Layer.TRANSLUCENT);
        // Glass-like blocks in this group use TRANSLUCENT, the layer for partly see-through pixels
        // that must blend with what is behind them.
        ClientRenderRegistry.blockLayer(BulkheadHoloCommandBlocks.PORTHOLE, ClientRenderRegistry.Layer.TRANSLUCENT);
        ClientRenderRegistry.blockLayer(BulkheadHoloCommandBlocks.CANOPY_GLASS, ClientRenderRegistry.Layer.TRANSLUCENT);
        // SHUTTER is the one block in this group on CUTOUT rather than TRANSLUCENT, and it also
        // gets ShutterRenderer below.
        ClientRenderRegistry.blockLayer(BulkheadHoloCommandBlocks.SHUTTER, ClientRenderRegistry.Layer.CUTOUT);
        ClientRenderRegistry.blockLayer(BulkheadHoloCommandBlocks.SMART_GLASS, ClientRenderRegistry.Layer.TRANSLUCENT);
        // The projector stays on CUTOUT even though HoloProjectorRenderer also draws it below.
        ClientRenderRegistry.blockLayer(BulkheadHoloCommandBlocks.HOLO_PROJECTOR, ClientRenderRegistry.Layer.CUTOUT);

        // Command corner — signs, globe, table, curtain, plinth and ticker.
        ClientRenderRegistry.blockLayer(BulkheadHoloCommandBlocks.HOLO_SIGN, ClientRenderRegistry.Layer.CUTOUT);
        ClientRenderRegistry.blockLayer(BulkheadHoloCommandBlocks.ARROW_SIGN, ClientRenderRegistry.Layer.CUTOUT);
        ClientRenderRegistry.blockLayer(BulkheadHoloCommandBlocks.WORLD_GLOBE, ClientRenderRegistry.Layer.CUTOUT);
        ClientRenderRegistry.blockLayer(BulkheadHoloCommandBlocks.HOLO_TABLE, ClientRenderRegistry.Layer.CUTOUT);
        // HOLO_CURTAIN is the only command-corner block on TRANSLUCENT. Every other block here
        // uses CUTOUT.
        ClientRenderRegistry.blockLayer(BulkheadHoloCommandBlocks.HOLO_CURTAIN, ClientRenderRegistry.Layer.TRANSLUCENT);
        ClientRenderRegistry.blockLayer(BulkheadHoloCommandBlocks.HOLO_PLINTH, ClientRenderRegistry.Layer.CUTOUT);
        ClientRenderRegistry.blockLayer(BulkheadHoloCommandBlocks.TICKER_STRIP, ClientRenderRegistry.Layer.CUTOUT);

        // Operator furniture and racks.
        ClientRenderRegistry.blockLayer(BulkheadHoloCommandBlocks.COMMAND_CONSOLE, ClientRenderRegistry.Layer.CUTOUT);
        // WALL_SCREEN is the only operator-furniture block that also gets a block entity renderer
        // (WallScreenRenderer) below.
        ClientRenderRegistry.blockLayer(BulkheadHoloCommandBlocks.WALL_SCREEN, ClientRenderRegistry.Layer.CUTOUT);
        ClientRenderRegistry.blockLayer(BulkheadHoloCommandBlocks.KEYBOARD_SHELF, ClientRenderRegistry.Layer.CUTOUT);
        ClientRenderRegistry.blockLayer(BulkheadHoloCommandBlocks.OPERATOR_CHAIR, ClientRenderRegistry.Layer.CUTOUT);
        ClientRenderRegistry.blockLayer(BulkheadHoloCommandBlocks.SERVER_RACK, ClientRenderRegistry.Layer.CUTOUT);
        ClientRenderRegistry.blockLayer(BulkheadHoloCommandBlocks.DRIVE_RACK, ClientRenderRegistry.Layer.CUTOUT);
        ClientRenderRegistry.blockLayer(BulkheadHoloCommandBlocks.PATCH_PANEL, ClientRenderRegistry.Layer.CUTOUT);
        ClientRenderRegistry.blockLayer(BulkheadHoloCommandBlocks.BLINKENLIGHT_PANEL, ClientRenderRegistry.Layer.CUTOUT);

        // The lambda delays each .get() until ClientRenderRegistry invokes the supplier, rather
        // than reading the block entity type while register() runs.
        ClientRenderRegistry.blockEntityRenderer(() -> BulkheadHoloCommandBlocks.SLIDING_DOOR_BE.get(), SlidingDoorRenderer::new);
        ClientRenderRegistry.blockEntityRenderer(() -> BulkheadHoloCommandBlocks.IRIS_HATCH_BE.get(), IrisHatchRenderer::new);
        ClientRenderRegistry.blockEntityRenderer(() -> BulkheadHoloCommandBlocks.BLAST_DOOR_BE.get(), BlastDoorRenderer::new);
        // PRESSURE_TRAPDOOR_BE pairs with TrapdoorRenderer, whose name does not follow the
        // block's.
        ClientRenderRegistry.blockEntityRenderer(() -> BulkheadHoloCommandBlocks.PRESSURE_TRAPDOOR_BE.get(), TrapdoorRenderer::new);
        ClientRenderRegistry.blockEntityRenderer(() -> BulkheadHoloCommandBlocks.SHUTTER_BE.get(), ShutterRenderer::new);
        ClientRenderRegistry.blockEntityRenderer(() -> BulkheadHoloCommandBlocks.HOLO_PROJECTOR_BE.get(), HoloProjectorRenderer::new);
        // HoloSignRenderer draws the sign in the world. Editing is handled separately, through the
        // hook set at the end of this method.
        ClientRenderRegistry.blockEntityRenderer(() -> BulkheadHoloCommandBlocks.HOLO_SIGN_BE.get(), HoloSignRenderer::new);
        ClientRenderRegistry.blockEntityRenderer(() -> BulkheadHoloCommandBlocks.WORLD_GLOBE_BE.get(), WorldGlobeRenderer::new);
        ClientRenderRegistry.blockEntityRenderer(() -> BulkheadHoloCommandBlocks.HOLO_TABLE_BE.get(), HoloTableRenderer::new);
        // The wall screen is the last binding. The next statement replaces the sign editor hook.
        ClientRenderRegistry.blockEntityRenderer(() -> BulkheadHoloCommandBlocks.WALL_SCREEN_BE.get(), WallScreenRenderer::new);

        // HoloSignBlock.editor is a static hook the block calls to open the sign editor; on the
        // client it opens HoloSignEditScreen.
        HoloSignBlock.editor = sign -> Minecraft.getInstance().gui.setScreen(new HoloSignEditScreen(sign));
    }
}
