package za.co.weldedor.nerodecor.registry;

import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;

import za.co.weldedor.nerodecor.content.block.ChromaCubeBlock;
import za.co.weldedor.nerodecor.content.block.ChromaHubBlock;
import za.co.weldedor.nerodecor.content.block.ChromaHubBlockEntity;
import za.co.weldedor.nerodecor.content.item.ChromaHubItem;
import za.co.weldedor.nerodecor.content.item.ChromaLinkerItem;
import za.co.weldedor.nerodecor.content.item.LinkerState;
import za.co.weldedor.nerodecor.content.item.NeonShimItem;
import za.co.weldedor.nerodecor.content.item.PaintGunItem;
import za.co.weldedor.nerodecor.content.item.SceneChipData;
import za.co.weldedor.nerodecor.content.item.SceneChipItem;
import za.co.weldedor.nerolandcore.registry.BlockEntityTypeCompat;

/**
 * The Chroma Hub network: the hub block and its block entity, the standalone
 * Cube, the items, and the three components they carry. Ordered so
 * {@link #initBlocks()} registers every block before {@link #initItems()} builds the
 * items.
 */
public final class ChromaContent {

    /**
     * Created eagerly with the class, so initItems can register the block entity into it.
     */
    public static final RegistrationProvider<BlockEntityType<?>> BLOCK_ENTITIES =
            RegistrationProvider.get(Registries.BLOCK_ENTITY_TYPE, "nerodecor");

    // --- Data components ------------------------------------------------------

    /** The network a block links to (hub) or that a linker carries. */
    public static final ModDataComponents.StackData<Long> NETWORK_ID =
            new ModDataComponents.StackData<>(ModDataComponents.COMPONENTS.register("chroma_network", key ->
                    DataComponentType.<Long>builder().persistent(Codec.LONG)
                            .networkSynchronized(ByteBufCodecs.VAR_LONG).build()));

    /**
     * The state a linker holds. Kept apart from the network identity, which rides
     * in {@link #NETWORK_ID}.
     */
    public static final ModDataComponents.StackData<LinkerState> LINKER_STATE =
            new ModDataComponents.StackData<>(ModDataComponents.COMPONENTS.register("chroma_linker", key ->
                    DataComponentType.<LinkerState>builder().persistent(LinkerState.CODEC)
                            .networkSynchronized(LinkerState.STREAM_CODEC).build()));

    /**
     * A written scene's payload, carried by a chip. Persistent and network-synchronized.
     */
    public static final ModDataComponents.StackData<SceneChipData> SCENE_CHIP =
            new ModDataComponents.StackData<>(ModDataComponents.COMPONENTS.register("scene_chip", key ->
                    DataComponentType.<SceneChipData>builder().persistent(SceneChipData.CODEC)
                            .networkSynchronized(SceneChipData.STREAM_CODEC).build()));

    // --- Registered blocks ----------------------------------------------------

    public static RegistrationProvider.RegistryEntry<Block> HUB;
    /**
     * Assigned only in initItems and null until then.
     */
    public static RegistrationProvider.RegistryEntry<BlockEntityType<ChromaHubBlockEntity>> HUB_BLOCK_ENTITY;
    /**
     * Like the fields below, this stays null until initItems runs, so reading it earlier throws.
     */
    public static RegistrationProvider.RegistryEntry<Item> HUB_ITEM;
    public static RegistrationProvider.RegistryEntry<Item> LINKER;
    /** The reference scene block: a full cube wearing a Chroma Hub colour. */
    public static RegistrationProvider.RegistryEntry<Block> CUBE;
    public static RegistrationProvider.RegistryEntry<Item> PAINT_GUN;
    public static RegistrationProvider.RegistryEntry<Item> SCENE_CHIP_ITEM;
    /** One item per neon shim block, in {@code DecorBlocks.NEON_SHIMS} order. */
    public static final List<RegistrationProvider.RegistryEntry<Item>> NEON_SHIM_ITEMS = new ArrayList<>();

    private ChromaContent() {
    }

    /** Phase: blocks. Must run before {@link #initItems()}. */
    public static void initBlocks() {
        // The hub goes straight into the block registry without going through DecorBlocks.track,
        // unlike the cube below.
        HUB = DecorBlocks.BLOCKS.register("chroma_hub", key ->
                new ChromaHubBlock(BlockBehaviour.Properties.of().setId(key)
                        .mapColor(MapColor.METAL)
                        .strength(2.0F, 6.0F)
                        .sound(SoundType.METAL)
                        .lightLevel(state -> 7)));

        // The cube is tracked, so it joins the block list that later phases iterate.
        CUBE = DecorBlocks.track(DecorBlocks.BLOCKS.register("chroma_cube", key ->
                new ChromaCubeBlock(BlockBehaviour.Properties.of().setId(key)
                        .mapColor(MapColor.SNOW)
                        .strength(0.4F)
                        .sound(SoundType.GLASS))));
    }

    /** The Cube as an item. */
    public static Item cubeItem() {
        // CUBE is assigned in initBlocks, so calling this before that phase fails.
        return CUBE.get().asItem();
    }

    /** Phase: items. */
    public static void initItems() {
        // The type is bound to HUB.get(), so the hub block must already be registered by
        // initBlocks.
        HUB_BLOCK_ENTITY = BLOCK_ENTITIES.register("chroma_hub", key ->
                BlockEntityTypeCompat.create(ChromaHubBlockEntity::new, HUB.get()));

        HUB_ITEM = ModItems.ITEMS.register("chroma_hub", key ->
                new ChromaHubItem(HUB.get(), new Item.Properties().setId(key)));

        LINKER = ModItems.ITEMS.register("chroma_linker", key ->
                new ChromaLinkerItem(new Item.Properties().setId(key).stacksTo(1)));

        PAINT_GUN = ModItems.ITEMS.register("paint_gun", key ->
                new PaintGunItem(new Item.Properties().setId(key).stacksTo(1)));

        // Chips stack to 16, while the linker and paint gun hold one per stack because they carry
        // per-stack state.
        SCENE_CHIP_ITEM = ModItems.ITEMS.register("scene_chip", key ->
                new SceneChipItem(new Item.Properties().setId(key).stacksTo(16)));

        // One item per neon shim block, named after the block, in DecorBlocks order.
        for (RegistrationProvider.RegistryEntry<Block> shim : DecorBlocks.NEON_SHIMS) {
            // Each item reuses its block's path as its own name, which keeps the two ids the same.
            NEON_SHIM_ITEMS.add(ModItems.ITEMS.register(shim.id().getPath(), key ->
                    new NeonShimItem(shim.get(), new Item.Properties().setId(key))));
        }
    }

    /** How many blocks this content class counts: the hub plus every neon shim. */
    public static int blockCount() {
        // The count covers the hub and the shims only. The cube is not included.
        return 1 + DecorBlocks.NEON_SHIMS.size();
    }
}
