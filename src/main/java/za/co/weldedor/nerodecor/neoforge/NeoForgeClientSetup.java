/*
 * Hooks the mod's client-side setup into NeoForge. Listeners on the mod bus register block color
 * handlers, an item tint source and block-entity and entity renderers. Listeners on the main game
 * bus run the chroma sync on every client tick and add the capture client command. init must run
 * before these events are posted, because a listener only receives events posted after it was
 * added.
 */
package za.co.weldedor.nerodecor.neoforge;

import java.util.List;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.common.NeoForge;

import za.co.weldedor.nerodecor.chroma.client.ChromaClientSync;
import za.co.weldedor.nerodecor.client.ChromaTintBridge;
import za.co.weldedor.nerodecor.client.ClientRenderRegistry;
import za.co.weldedor.nerodecor.client.DecorColorItemTint;
import za.co.weldedor.nerodecor.client.capture.CaptureCommand;

public final class NeoForgeClientSetup {
    private NeoForgeClientSetup() {
    }

    public static void init(IEventBus modEventBus) {
        modEventBus.addListener((RegisterColorHandlersEvent.Block event) -> {
            // Each call binds one tint handler to its own block set, so painted and plain blocks
            // are tinted by separate handlers.
            event.register(List.of(ChromaTintBridge.PAINTED), ChromaTintBridge.paintedBlocks());
            event.register(List.of(ChromaTintBridge.PLAIN), ChromaTintBridge.plainBlocks());
        });
        modEventBus.addListener((RegisterColorHandlersEvent.ItemTintSources event) ->
                event.register(DecorColorItemTint.ID, DecorColorItemTint.MAP_CODEC));
        modEventBus.addListener(NeoForgeClientSetup::onRegisterRenderers);

        // ClientTickEvent.Post fires once after each client tick, so ChromaClientSync.tick runs
        // once per tick.
        NeoForge.EVENT_BUS.addListener((ClientTickEvent.Post event) -> ChromaClientSync.tick());
        NeoForge.EVENT_BUS.addListener((RegisterClientCommandsEvent event) ->
                event.getDispatcher().register(CaptureCommand.node()));
    }

    private static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Bootstrap fills the renderer lists below (once); by this event the blocks and block
        // entity types its domain classes load are registered.
        ClientRenderRegistry.bootstrap();
        // The types are resolved with get() here, after bootstrap, so the lookup happens while the
        // event runs and not when the lists were built.
        for (var e : ClientRenderRegistry.blockEntityRenderers()) {
            event.registerBlockEntityRenderer(e.type().get(), e.provider());
        }
        for (var e : ClientRenderRegistry.entityRenderers()) {
            event.registerEntityRenderer(e.type().get(), e.provider());
        }
    }
}
