package za.co.weldedor.nerodecor.fabric;

import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.blockrenderlayer.v1.BlockRenderLayerMap;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.BlockColorRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.ItemTintSourceRegistry;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.chunk.ChunkSectionLayer;

import za.co.weldedor.nerodecor.chroma.client.ChromaClientSync;
import za.co.weldedor.nerodecor.chroma.net.ChromaHubNet;
import za.co.weldedor.nerodecor.client.ChromaTintBridge;
import za.co.weldedor.nerodecor.client.ClientRenderRegistry;
import za.co.weldedor.nerodecor.client.DecorColorItemTint;
import za.co.weldedor.nerodecor.client.capture.CaptureCommand;
import za.co.weldedor.nerodecor.client.screen.chroma.ChromaHubClient;
import za.co.weldedor.nerodecor.platform.FabricChromaNet;

/**
 * Fabric client entry point: block render layers, renderers, tints, the chroma client receivers and
 * per-tick sync, the hub screen and the client {@code /nerodecor} command. Runs after
 * {@link NeroDecorFabric}, whose registrations the layers, renderers and tints look up.
 */
public final class NeroDecorFabricClient implements ClientModInitializer {

    /**
     * The unchecked suppression covers handing the generic type and provider pairs from the lists
     * straight to the game's registries.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void onInitializeClient() {
        // The domain client classes fill the layer and renderer lists and install their client hooks.
        ClientRenderRegistry.bootstrap();
        // The switch has no default, so every layer the render registry names must map to a chunk
        // section layer here.
        for (var e : ClientRenderRegistry.blockLayers()) {
            BlockRenderLayerMap.putBlock(e.block().get(), switch (e.layer()) {
                case CUTOUT -> ChunkSectionLayer.CUTOUT;
                case TRANSLUCENT -> ChunkSectionLayer.TRANSLUCENT;
            });
        }
        for (var e : ClientRenderRegistry.blockEntityRenderers()) {
            // get() needs each type already registered, which the main entry point does first.
            BlockEntityRenderers.register(e.type().get(), e.provider());
        }
        for (var e : ClientRenderRegistry.entityRenderers()) {
            EntityRendererRegistry.register(e.type().get(), e.provider());
        }
        // Painted and plain blocks use separate tint sources, so a block is in only one list.
        BlockColorRegistry.register(List.of(ChromaTintBridge.PAINTED), ChromaTintBridge.paintedBlocks());
        BlockColorRegistry.register(List.of(ChromaTintBridge.PLAIN), ChromaTintBridge.plainBlocks());
        // Item models refer to this tint source by its id, and the codec reads its settings from
        // the model.
        ItemTintSourceRegistry.register(DecorColorItemTint.ID, DecorColorItemTint.MAP_CODEC);

        // These are only the client receivers; the payload types themselves came from the common
        // entry point.
        FabricChromaNet.registerClient();
        // Hub detail payloads from the server are handed to the hub screen's client side.
        ChromaHubNet.setClientDetailHandler(ChromaHubClient::onDetail);
        // Syncing after each client tick means chroma state follows that tick's world updates.
        ClientTickEvents.END_CLIENT_TICK.register(client -> ChromaClientSync.tick());
        // The command is registered on the client, so /nerodecor runs without the server knowing
        // it.
        ClientCommandRegistrationCallback.EVENT.register(
                (dispatcher, registryAccess) -> dispatcher.register(CaptureCommand.node()));
    }
}
