package za.co.weldedor.nerodecor.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;

/**
 * The Nerodecor creative tab. Registered through an explicit
 * {@link RegistrationProvider}; its icon and contents reference other registries,
 * so {@link #init()} runs after {@link ModItems} (DecorRegistries orders this).
 */
public final class ModCreativeTab {

    public static final RegistrationProvider<CreativeModeTab> TABS =
            RegistrationProvider.get(Registries.CREATIVE_MODE_TAB, "nerodecor");

    /**
     * The icon falls back to an empty stack when no block items were registered, so building the
     * icon never indexes into an empty list.
     */
    public static final RegistrationProvider.RegistryEntry<CreativeModeTab> NERODECOR =
            TABS.register("nerodecor", key -> CreativeModeTab.builder(CreativeModeTab.Row.TOP, 0)
                    .title(Component.translatable("itemGroup.nerodecor"))
                    .icon(() -> ModItems.BLOCK_ITEMS.isEmpty()
                            ? ItemStack.EMPTY
                            : new ItemStack(ModItems.BLOCK_ITEMS.get(0).get()))
                    .displayItems((parameters, output) -> {
                        // Every decor block item first.
                        ModItems.BLOCK_ITEMS.forEach(item -> output.accept(item.get()));
                        // Then the Chroma Hub and its tools.
                        output.accept(ChromaContent.HUB_ITEM.get());
                        // The Chroma tools are added in a fixed order after the decor blocks. They
                        // are resolved lazily, so all of them must be registered before the tab
                        // populates.
                        output.accept(ChromaContent.LINKER.get());
                        output.accept(ChromaContent.PAINT_GUN.get());
                        output.accept(ChromaContent.SCENE_CHIP_ITEM.get());
                    })
                    .build());

    /**
     * Static holder only. Registration happens in the field initializer above.
     */
    private ModCreativeTab() {
    }

    /** Forces this class's statics to run; the tab registers in its initializer. */
    public static void init() {
    }
}
