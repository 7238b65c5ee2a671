package za.co.weldedor.nerodecor.platform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.network.Channel;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import za.co.weldedor.nerodecor.TestMod;
import za.co.weldedor.nerodecor.TestWorld;

/** The NeoForge and Forge platform pieces joined to their loaders' API. */
class NeoForgeChromaProtectionTest {

    @Test
    void aBreakListenerThatCancelsRefusesTheEdit(@TempDir Path folder) {
        TestWorld world = new TestWorld(folder);
        ServerLevel level = world.level;
        ServerPlayer player = world.join("Builder", 0);
        BlockPos pos = new BlockPos(3, 1, 3);
        NeoForgeChromaProtection protection = new NeoForgeChromaProtection();
        assertTrue(protection.allowsEdit(player, level, pos, Blocks.STONE.defaultBlockState()));
        NeoForge.EVENT_BUS.addListener((BreakBlockEvent event) -> {
            if (event.getLevel() == level && event.getPos().equals(pos) && event.getPlayer() == player) {
                event.setCanceled(true);
            }
        });
        assertFalse(protection.allowsEdit(player, level, pos, Blocks.STONE.defaultBlockState()));
        assertTrue(protection.allowsEdit(player, level, pos.above(), Blocks.STONE.defaultBlockState()));
    }

    @Test
    void forgeChannelCarriesFabricsPayloadsInOrder() {
        TestMod.boot();
        ForgeChromaNet.register();
        List<Identifier> fabric = new ArrayList<>(PayloadTypeRegistry.playS2C().ids());
        fabric.addAll(PayloadTypeRegistry.playC2S().ids());
        List<Identifier> forge = Channel.byName(Identifier.fromNamespaceAndPath("nerodecor", "chroma")).payloads()
                .stream().map(p -> p.type().id()).toList();
        assertEquals(fabric, forge);
    }
}
