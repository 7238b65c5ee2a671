package za.co.weldedor.nerodecor.registry;

import za.co.weldedor.nerodecor.registry.collections.CollectionRegistries;

/**
 * Phased registration for Nerodecor: sounds and blocks first, then data components,
 * items, and creative tabs. {@link #init()} orchestrates the order only;
 * per-block content lives in {@link DecorBlocks}, components in {@link ModDataComponents},
 * items in {@link ModItems}, and tabs in {@link ModCreativeTab}.
 */
public final class DecorRegistries {

    private DecorRegistries() {
    }

    public static void init() {
        // Sounds come first because block properties built later may refer to them.
        ModSounds.init();                 // Phase: sounds
        DecorBlocks.init();               // Phase: blocks
        LuminousBlocks.init();            // Phase: luminous blocks
        // This must come after DecorBlocks.init and before CollectionRegistries.init, so that the
        // collections see the cube that track added.
        ChromaContent.initBlocks();       // Phase: blocks — hub, cube; runs before the
                                          //   collection registry
        CollectionRegistries.init();      // Phase: collections
        // Only touching the class registers its static components. Here that happens ahead of
        // items whose stacks may carry them.
        ModDataComponents.init();         // Phase: data components
        ModItems.init();                  // Phase: items
        // This needs the HUB block from initBlocks, and it runs after ModItems so the Chroma items
        // follow the decor block items.
        ChromaContent.initItems();        // Phase: hub block entity and the Chroma items
        // The tab is last because its icon and contents resolve entries from every earlier phase.
        ModCreativeTab.init();            // Phase: creative tabs
    }
}
