/*
 * Hands NeoForgeClientSetup.init a bare mod bus, posts each loader event to it or to the game bus,
 * and checks what the handlers registered on the event they were given. Block and item tints and
 * the block-entity and entity renderers go through the mod bus. The client tick and the client
 * commands go through NeoForge.EVENT_BUS, so init has to reach both buses. The mod is booted
 * first, so the registries the handlers read are filled.
 */
package za.co.weldedor.nerodecor.neoforge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.brigadier.CommandDispatcher;

import java.io.File;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.commands.CommandSourceStack;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import za.co.weldedor.nerodecor.TestMod;
import za.co.weldedor.nerodecor.TestWorld;
import za.co.weldedor.nerodecor.chroma.ChromaSnapshot;
import za.co.weldedor.nerodecor.chroma.ChromaSyncCodec;
import za.co.weldedor.nerodecor.chroma.RelativePos;
import za.co.weldedor.nerodecor.chroma.client.ChromaClientSync;
import za.co.weldedor.nerodecor.client.ChromaTintBridge;
import za.co.weldedor.nerodecor.client.DecorColorItemTint;
import za.co.weldedor.nerodecor.registry.ChromaContent;
import za.co.weldedor.nerodecor.registry.collections.BulkheadHoloCommandBlocks;
import za.co.weldedor.nerodecor.registry.collections.LabGantryConduitsBlocks;

/** NeoForge's client wiring on a real event bus: what it registers when the loader posts its events. */
class NeoForgeClientSetupTest {

    @Test
    void postedEventsReceiveTintsRenderersTickAndCaptureCommand(@TempDir File dir) {
        TestMod.boot();
        IEventBus modBus = BusBuilder.builder().build();
        NeoForgeClientSetup.init(modBus);

        // post hands the event back, so the sources the handlers added can be read from it.
        var blocks = modBus.post(new RegisterColorHandlersEvent.Block());
        var painted = ChromaTintBridge.paintedBlocks();
        assertEquals(List.of(ChromaTintBridge.PAINTED), blocks.sources().get(painted[0]));
        assertEquals(List.of(ChromaTintBridge.PLAIN), blocks.sources().get(ChromaTintBridge.plainBlocks()[0]));
        // The number of tinted blocks matches the two bridge lists taken together.
        assertEquals(painted.length + ChromaTintBridge.plainBlocks().length, blocks.sources().size());
        var items = modBus.post(new RegisterColorHandlersEvent.ItemTintSources());
        assertEquals(DecorColorItemTint.MAP_CODEC, items.types().get(DecorColorItemTint.ID));

        var renderers = modBus.post(new EntityRenderersEvent.RegisterRenderers());
        // There are eleven block-entity renderers in all; the hub and the sliding door are spot
        // checks, and the seat is checked among the entity renderers.
        assertEquals(11, renderers.blockEntityRenderers().size());
        assertTrue(renderers.blockEntityRenderers().containsKey(ChromaContent.HUB_BLOCK_ENTITY.get()));
        assertTrue(renderers.blockEntityRenderers().containsKey(BulkheadHoloCommandBlocks.SLIDING_DOOR_BE.get()));
        assertTrue(renderers.entityRenderers().containsKey(LabGantryConduitsBlocks.SEAT.get()));

        // A client tick drains the colour sections a snapshot queued for remeshing.
        Minecraft mc = new Minecraft(dir);
        // The client's level is a client view of a fresh server world, which gives the tick a
        // level whose sections it can mark.
        mc.level = new ClientLevel(new TestWorld(dir.toPath().resolve("world")).level);
        // The snapshot holds one red block at relative 0, 0, 0 from 1000, 64, 1000, so it queues
        // exactly one section.
        ChromaClientSync.onSnapshot(ChromaSyncCodec.encodeSnapshot(new ChromaSnapshot(
                7L, true, 1000, 64, 1000, new int[] {0xFF0000}, new int[] {RelativePos.pack(0, 0, 0)}, new int[] {0})).value());
        // The tick goes to the game bus, not to modBus; only its Post phase is posted, and that
        // phase marks the queued section dirty.
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        assertEquals(1, mc.level.dirtySections);

        var commands = NeoForge.EVENT_BUS.post(new RegisterClientCommandsEvent(new CommandDispatcher<CommandSourceStack>()));
        assertNotNull(commands.getDispatcher().getRoot().getChild("nerodecor").getChild("capture"));
    }
}
