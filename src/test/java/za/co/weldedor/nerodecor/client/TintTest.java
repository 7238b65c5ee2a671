/*
 * Checks the block and item tint sources the client entry registers. Block tints are read through
 * a helper that asks a position's single registered source, the way the mesher does. In the hub
 * case, the colour is changed on the server through the editor screen, and the test waits for the
 * sync to reach the client. Item tints are built from their registered codec and evaluated on
 * stacks with and without a colour component.
 */
package za.co.weldedor.nerodecor.client;

import static org.junit.jupiter.api.Assertions.*;
import static za.co.weldedor.nerodecor.TestWorld.block;

import java.nio.file.Path;
import java.util.List;

import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.fabricmc.fabric.api.client.rendering.v1.BlockColorRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.ItemTintSourceRegistry;
import net.minecraft.client.color.block.BlockTintSource;
import net.minecraft.client.color.item.ItemTintSource;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

import za.co.weldedor.nerodecor.TestMod;
import za.co.weldedor.nerodecor.content.DecorColor;
import za.co.weldedor.nerodecor.content.DecorProperties;
import za.co.weldedor.nerodecor.registry.ChromaContent;
import za.co.weldedor.nerodecor.registry.ModDataComponents;

/** The block and item tints the client entry registers, as the chunk mesher and item models ask them. */
class TintTest {
    @TempDir
    Path dir;

    /** The colour of the block's tint index 0 at pos, as the mesher asks for it. */
    private static int tint(ClientWorld w, BlockPos pos) {
        BlockState state = w.mc.level.getBlockState(pos);
        List<BlockTintSource> sources = BlockColorRegistry.get(state.getBlock());
        // Each tinted block must have exactly one source, and a block with none or several fails
        // here with its state as the message.
        assertEquals(1, sources.size(), state.toString());
        return sources.get(0).colorInWorld(state, w.mc.level, pos);
    }

    @Test
    void blocksShowTheirPaintTheGlowOrTheirHubsColour() {
        ClientWorld w = new ClientWorld(dir);
        BlockPos hull = new BlockPos(-3, 1, 0), strip = new BlockPos(-4, 1, 0);
        w.level.setBlock(hull, block("hull_nero_alloy").defaultBlockState().setValue(DecorProperties.COLOR, DecorColor.ORANGE), 3);
        w.level.setBlock(strip, block("light_strip").defaultBlockState(), 3);
        // Sources return opaque ARGB, so the expected RGB gets a full alpha byte: an RGB of
        // 0x123456 is compared as 0xFF123456.
        assertEquals(0xFF000000 | DecorColor.ORANGE.tint(), tint(w, hull));
        assertEquals(0xFF000000 | ChromaTintBridge.IDLE_GLOW, tint(w, strip), "an unpainted light glows its idle colour");

        w.hub(2);
        BlockPos cube = new BlockPos(4, 1, 2), linked = new BlockPos(5, 1, 2), unlinked = new BlockPos(6, 1, 2);
        // Placed after the hub is built, so this cube is not among the network's linked blocks.
        w.level.setBlock(unlinked, ChromaContent.CUBE.get().defaultBlockState(), 3);
        assertEquals(0xFF000000 | ChromaTintBridge.IDLE_GLOW, tint(w, cube), "no hub colour on the client yet");
        w.use(ClientWorld.HUB, null);
        w.click(536, 100).click(486, 209).click(515, 306).key("escape"); // a hue, Paint zone, Apply
        w.tick(10); // the sync's watcher scan sends the snapshot
        // The test treats cube and linked as the hub's networked positions, and both must now
        // report the same non-idle colour.
        int hub = tint(w, cube);
        assertNotEquals(0xFF000000 | ChromaTintBridge.IDLE_GLOW, hub);
        assertEquals(hub, tint(w, linked), "every networked block shows the hub's colour");
        assertEquals(0xFF000000 | ChromaTintBridge.IDLE_GLOW, tint(w, unlinked), "an unlinked cube does not");
    }

    @Test
    void itemsShowTheirStacksPaint() {
        TestMod.bootClient();
        // An empty JSON object parses, so the decor_color source needs no fields in an item model.
        ItemTintSource source = ItemTintSourceRegistry.get(Identifier.fromNamespaceAndPath("nerodecor", "decor_color"))
                .codec().parse(JsonOps.INSTANCE, new JsonObject()).getOrThrow(); // an item model's {"type": ...}
        ItemStack stack = new ItemStack(ChromaContent.CUBE.get());
        // Level and entity are passed as null, so the result comes from the stack alone, and a
        // stack with no colour component shows NATURAL.
        assertEquals(0xFF000000 | DecorColor.NATURAL.tint(), source.calculate(stack, null, null));
        ModDataComponents.COLOR.set(stack, DecorColor.MAGENTA);
        assertEquals(0xFF000000 | DecorColor.MAGENTA.tint(), source.calculate(stack, null, null));
    }
}
