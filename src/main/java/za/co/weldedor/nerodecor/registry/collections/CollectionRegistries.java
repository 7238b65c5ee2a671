/*
 * Holds the registration providers shared by the collection block classes and starts their
 * registration. init runs the three collections in a fixed order. The block helper registers a
 * factory on DecorBlocks.BLOCKS and passes the resulting handle through DecorBlocks.track, so
 * every collection block goes through the same tracking.
 */
package za.co.weldedor.nerodecor.registry.collections;

import java.util.function.Function;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

import za.co.weldedor.nerodecor.registry.ChromaContent;
import za.co.weldedor.nerodecor.registry.DecorBlocks;
import za.co.weldedor.nerodecor.registry.RegistrationProvider;
import za.co.weldedor.nerodecor.registry.RegistrationProvider.RegistryEntry;

/** Shared registries + the block helper used by the split collection-world blocks. */
public final class CollectionRegistries {
    /**
     * The same provider object as ChromaContent.BLOCK_ENTITIES, so block entities registered here
     * land in that provider.
     */
    public static final RegistrationProvider<BlockEntityType<?>> BLOCK_ENTITIES = ChromaContent.BLOCK_ENTITIES;
    /**
     * A separate provider for entity types under the nerodecor namespace.
     */
    public static final RegistrationProvider<EntityType<?>> ENTITY_TYPES = RegistrationProvider.get(Registries.ENTITY_TYPE, "nerodecor");

    private CollectionRegistries() { }

    /**
     * Calls each collection's init once, in this order.
     */
    public static void init() {
        LightsWorldsAncientsGreeblesBlocks.init();
        BulkheadHoloCommandBlocks.init();
        LabGantryConduitsBlocks.init();
    }

    /**
     * Registers a block and tracks it through DecorBlocks.
     */
    public static RegistryEntry<Block> block(String name, Function<ResourceKey<Block>, Block> factory) {
        // Returns what DecorBlocks.track returns for the new entry.
        return DecorBlocks.track(DecorBlocks.BLOCKS.register(name, factory));
    }
}
