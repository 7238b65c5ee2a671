/*
 * Fabric entry point that wires the mod into the server once, at mod initialisation: it logs, runs
 * common setup and then telemetry setup, and hooks server events. Commands are added to each
 * dispatcher Fabric hands out, chroma sync advances at the end of every server tick, and each
 * chunk load goes to two listeners.
 */
package za.co.weldedor.nerodecor.fabric;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;

import za.co.weldedor.nerodecor.NeroDecorCommon;
import za.co.weldedor.nerodecor.chroma.net.ChromaSync;
import za.co.weldedor.nerodecor.command.NeroDecorCommands;
import za.co.weldedor.nerodecor.content.NeonFold;
import za.co.weldedor.nerodecor.platform.FabricChromaNet;
import za.co.weldedor.nerodecor.telemetry.NeroDecorTelemetry;

public final class NeroDecorFabric implements ModInitializer {

    @Override
    public void onInitialize() {
        NeroDecorCommon.LOGGER.info("[NeroDecor] Fabric bootstrap");
        // Common setup runs first, before telemetry and before any listener is registered.
        NeroDecorCommon.init();
        NeroDecorTelemetry.init();
        CommandRegistrationCallback.EVENT.register(
                (dispatcher, registryAccess, environment) -> NeroDecorCommands.register(dispatcher));
        FabricChromaNet.registerCommon();
        ServerTickEvents.END_SERVER_TICK.register(ChromaSync::tick);
        // Registered ahead of the chroma listener below, so on a chunk load the neon fold handler
        // comes first within the event's listener order.
        ServerChunkEvents.CHUNK_LOAD.register(NeonFold::onChunkLoad);
        // A loaded chunk's Chroma cubes get their network's light again.
        ServerChunkEvents.CHUNK_LOAD.register((level, chunk) ->
                ChromaSync.chunkLoaded(level, chunk.getPos().getMinBlockX(), chunk.getPos().getMinBlockZ()));
    }
}
