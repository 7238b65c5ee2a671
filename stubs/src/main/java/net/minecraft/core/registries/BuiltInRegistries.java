// Stand-in for Minecraft's BuiltInRegistries: one registry per key in Registries, each also listed in REGISTRY
// under its key's name, so code holding only a key can find it.
package net.minecraft.core.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class BuiltInRegistries {
    private static final ResourceKey<Registry<Registry<?>>> ROOT =
            ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("root"));
    public static final Registry<Registry<?>> REGISTRY = new MappedRegistry<>(ROOT);
    public static final Registry<Block> BLOCK = create(Registries.BLOCK);
    public static final Registry<Item> ITEM = create(Registries.ITEM);
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = create(Registries.BLOCK_ENTITY_TYPE);
    public static final Registry<EntityType<?>> ENTITY_TYPE = create(Registries.ENTITY_TYPE);
    public static final Registry<DataComponentType<?>> DATA_COMPONENT_TYPE = create(Registries.DATA_COMPONENT_TYPE);
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = create(Registries.CREATIVE_MODE_TAB);

    static {
        // The game's own blocks register themselves when Blocks loads, as the game's bootstrap does;
        // reading a field loads it (a no-op when Blocks is the class that got here first).
        Block air = Blocks.AIR;
    }

    private BuiltInRegistries() {
    }

    private static <T> Registry<T> create(ResourceKey<Registry<T>> key) {
        return Registry.register(REGISTRY, ResourceKey.create(ROOT, key.identifier()), new MappedRegistry<>(key));
    }
}
