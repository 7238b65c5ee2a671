/*
 * Checks that linking a cube asks Fabric's block-break listeners first. A BEFORE listener vetoes
 * one position, both cubes are clicked with the linker, and the store shows only the other cube
 * claimed by the hub.
 */
package za.co.weldedor.nerodecor.platform;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.minecraft.core.BlockPos;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import za.co.weldedor.nerodecor.chroma.server.ChromaNetworks;
import za.co.weldedor.nerodecor.link.HubWorld;

/** Fabric's veto on Chroma edits: the answer a block-break listener gives. */
class FabricChromaProtectionTest {

    @Test
    void aBreakListenerThatCancelsRefusesTheChromaEdit(@TempDir Path folder) {
        HubWorld world = new HubWorld(folder);
        BlockPos guarded = new BlockPos(1, 1, 1);
        BlockPos free = new BlockPos(2, 1, 1);
        // Returning false vetoes the break; this listener refuses only the guarded position in
        // this test's level, so every other world and position passes.
        PlayerBlockBreakEvents.BEFORE.register((level, player, pos, state, be) -> level != world.level || !pos.equals(guarded));
        world.cubes(guarded, free);
        // Plain clicks link one block each, so the veto on one cube cannot spill over to the other
        // through a flood.
        world.link(guarded, false);
        world.link(free, false);
        long id = world.network().id();
        // A claimant of 0 means no network holds the block.
        assertEquals(0L, ChromaNetworks.store(world.level).claimant(1, 1, 1));
        assertEquals(id, ChromaNetworks.store(world.level).claimant(2, 1, 1));
    }
}
