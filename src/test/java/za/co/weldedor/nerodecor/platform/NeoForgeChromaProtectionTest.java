/*
 * Joins the platform pieces to their loader APIs: NeoForgeChromaProtection turns a posted
 * BreakBlockEvent into an edit verdict, and ForgeChromaNet carries a snapshot payload to
 * ChromaClientSync. The first test compares verdicts before and after a cancelling listener is
 * added. The second sends one snapshot and reads its colour back on the client.
 */
package za.co.weldedor.nerodecor.platform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import za.co.weldedor.nerodecor.TestWorld;
import za.co.weldedor.nerodecor.chroma.ChromaSnapshot;
import za.co.weldedor.nerodecor.chroma.ChromaSyncCodec;
import za.co.weldedor.nerodecor.chroma.RelativePos;
import za.co.weldedor.nerodecor.chroma.client.ChromaClientSync;
import za.co.weldedor.nerodecor.chroma.net.ChromaPayloads;

/** The NeoForge and Forge platform pieces joined to their loaders' API. */
class NeoForgeChromaProtectionTest {

    @Test
    void aBreakListenerThatCancelsRefusesTheEdit(@TempDir Path folder) {
        TestWorld world = new TestWorld(folder);
        ServerLevel level = world.level;
        ServerPlayer player = world.join("Builder", 0);
        BlockPos pos = new BlockPos(3, 1, 3);
        NeoForgeChromaProtection protection = new NeoForgeChromaProtection();
        // With no listener cancelling, the edit is allowed.
        assertTrue(protection.allowsEdit(player, level, pos, Blocks.STONE.defaultBlockState()));
        NeoForge.EVENT_BUS.addListener((BreakBlockEvent event) -> {
            // Cancels only for this level, position and player, which is why the block above still
            // passes.
            if (event.getLevel() == level && event.getPos().equals(pos) && event.getPlayer() == player) {
                event.setCanceled(true);
            }
        });
        assertFalse(protection.allowsEdit(player, level, pos, Blocks.STONE.defaultBlockState()));
        assertTrue(protection.allowsEdit(player, level, pos.above(), Blocks.STONE.defaultBlockState()));
    }

    @Test
    void aSnapshotSentThroughForgesChannelReachesTheChromaClient(@TempDir Path folder) {
        ServerPlayer player = new TestWorld(folder).join("Watcher", 0);
        new Minecraft(folder.toFile()); // the client the snapshot arrives at
        // The channel is registered before anything is sent on it.
        ForgeChromaNet.register();
        new ForgeChromaNet().sendToPlayer(player, new ChromaPayloads.Snapshot(ChromaSyncCodec.encodeSnapshot(new ChromaSnapshot(
                42L, true, 2000, 70, 2000, new int[] {0x00FF00}, new int[] {RelativePos.pack(1, 0, 0)}, new int[] {0})).value()));
        // The snapshot's block at relative 1, 0, 0 from 2000, 70, 2000 reads back at 2001, 70,
        // 2000, its RGB 0x00FF00 now carrying full alpha as 0xFF00FF00.
        assertEquals(0xFF00FF00, ChromaClientSync.colors().argbAt(2001, 70, 2000));
    }
}
