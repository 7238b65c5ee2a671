package za.co.weldedor.nerodecor.registry;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

import za.co.weldedor.nerodecor.content.item.ChromaCapableBlockItem;

/**
 * The item registry. Block items are registered for the decor blocks in
 * {@link DecorBlocks}, each as a {@link ChromaCapableBlockItem}.
 */
public final class ModItems {

    public static final RegistrationProvider<Item> ITEMS =
            RegistrationProvider.get(Registries.ITEM, "nerodecor");

    /**
     * Every block item registered here, one per {@link DecorBlocks#ALL} entry. Collected
     * at {@link #init()} so the creative tab can enumerate them later.
     */
    public static final List<RegistrationProvider.RegistryEntry<? extends Item>> BLOCK_ITEMS =
            new ArrayList<>();

    private ModItems() {
    }

    /** Registers one block item per decor block. */
    public static void init() {
        // This runs after every block phase, so the list already contains the tracked entries,
        // including the cube.
        for (RegistrationProvider.RegistryEntry<? extends Block> block : DecorBlocks.ALL) {
            String name = block.id().getPath();
            // The order here sets the creative tab order and decides the tab icon, which is the
            // first entry.
            BLOCK_ITEMS.add(ITEMS.register(name, key ->
                    new ChromaCapableBlockItem(block.get(), new Item.Properties().setId(key))));
        }
    }
}
