/*
 * Tests the program's start: after TestMod.boot, the registries must hold every decor block with a
 * matching block item, each mod id once, and the mod's creative tab must list exactly those items
 * plus four Chroma items. The ids helper collects the nerodecor ids of a registry and asserts they
 * have no duplicates, so even a call whose result is unused acts as a check. A separate test
 * builds a MinecraftServer in a temp folder and looks for the nerodecor command.
 */
package za.co.weldedor.nerodecor.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.stream.StreamSupport;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import za.co.weldedor.nerodecor.TestMod;
import za.co.weldedor.nerodecor.registry.ChromaContent;
import za.co.weldedor.nerodecor.registry.DecorBlocks;
import za.co.weldedor.nerodecor.registry.RegistrationProvider;

/** The program's start: the Fabric main entrypoint fills the registries and the tab, and a server gets /nerodecor. */
class NeroDecorFabricTest {

    /**
     * Boots once for the whole class, since every test reads the registries it fills.
     */
    @BeforeAll
    static void boot() {
        TestMod.boot();
    }

    @Test
    void everyEntryRegisteredOnceWithItsItemAndTabSlot() {
        List<Identifier> blocks = ids(BuiltInRegistries.BLOCK);
        // Called only for its duplicate check on item ids.
        ids(BuiltInRegistries.ITEM);
        assertTrue(ids(BuiltInRegistries.BLOCK_ENTITY_TYPE).contains(ChromaContent.HUB_BLOCK_ENTITY.id()));
        List<Item> tab = BuiltInRegistries.CREATIVE_MODE_TAB.getValue(Identifier.fromNamespaceAndPath("nerodecor", "nerodecor"))
                .getDisplayItems().stream().map(ItemStack::getItem).toList();
        // For every decor block: registered under its own id, with a BlockItem that places that
        // same block, under the same id, listed in the tab.
        for (RegistrationProvider.RegistryEntry<Block> entry : DecorBlocks.ALL) {
            Block block = entry.get();
            assertTrue(blocks.contains(entry.id()), entry.id().toString());
            assertEquals(entry.id(), BuiltInRegistries.BLOCK.getKey(block));
            BlockItem item = assertInstanceOf(BlockItem.class, block.asItem(), entry.id().toString());
            assertSame(block, item.getBlock());
            assertEquals(entry.id(), BuiltInRegistries.ITEM.getKey(item));
            assertTrue(tab.contains(item), entry.id().toString());
        }
        // A non-empty list keeps the shim loop below from passing with nothing checked.
        assertFalse(DecorBlocks.NEON_SHIMS.isEmpty());
        for (RegistrationProvider.RegistryEntry<Block> shim : DecorBlocks.NEON_SHIMS) {
            // Exactly one BlockItem places each shim, and it is registered under the shim's id.
            assertEquals(1, StreamSupport.stream(BuiltInRegistries.ITEM.spliterator(), false)
                    .filter(i -> i instanceof BlockItem b && b.getBlock() == shim.get()).count(), shim.id().toString());
            assertEquals(shim.id(), BuiltInRegistries.ITEM.getKey(shim.get().asItem()));
        }
        // The decor block items, then the hub, linker, paint gun and scene chip.
        assertEquals(DecorBlocks.ALL.size() + 4, tab.size());
        assertTrue(tab.containsAll(List.of(ChromaContent.HUB_ITEM.get(), ChromaContent.LINKER.get(),
                ChromaContent.PAINT_GUN.get(), ChromaContent.SCENE_CHIP_ITEM.get())));
    }

    @Test
    void theServerGetsTheCommand(@TempDir Path world) {
        // Building a server must register a root command named nerodecor.
        assertNotNull(new MinecraftServer(world).getCommands().getDispatcher().getRoot().getChild("nerodecor"));
    }

    /** The nerodecor ids in the registry, each of which must occur once. */
    private static <T> List<Identifier> ids(Registry<T> registry) {
        List<Identifier> ids = new ArrayList<>();
        for (T value : registry) {
            Identifier id = registry.getKey(value);
            // Only the nerodecor namespace counts; vanilla and other ids are skipped.
            if (id.getNamespace().equals("nerodecor")) {
                ids.add(id);
            }
        }
        // A set the same size as the list proves that no id occurs twice.
        assertEquals(new HashSet<>(ids).size(), ids.size());
        return ids;
    }
}
