package za.co.weldedor.nerodecor.registry;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;

import za.co.weldedor.nerodecor.client.ctm.CtmStyle;
import za.co.weldedor.nerodecor.content.DecorColor;
import za.co.weldedor.nerodecor.content.DecorProperties;
import za.co.weldedor.nerodecor.content.block.DecorCubeBlock;
import za.co.weldedor.nerodecor.content.block.DecorPaneBlock;
import za.co.weldedor.nerodecor.content.block.DecorSlabBlock;
import za.co.weldedor.nerodecor.content.block.DecorStairBlock;
import za.co.weldedor.nerodecor.content.block.DecorWallBlock;
import za.co.weldedor.nerodecor.content.block.NeonShimBlock;

/**
 * The block registry, and the original decor families: hull (with stairs, slab and wall), panel and
 * glass (with pane) in three materials, plus the legacy neon shims. Blocks passed through
 * {@link #track} are listed in {@link #ALL}, which gives each one a block item and a tab slot.
 */
public final class DecorBlocks {

    public static final RegistrationProvider<Block> BLOCKS =
            RegistrationProvider.get(Registries.BLOCK, "nerodecor");

    /** Every tracked block, in registration order. */
    public static final List<RegistrationProvider.RegistryEntry<Block>> ALL = new ArrayList<>();

    /**
     * The legacy one-dye neon shims, one per dye. They stay out of {@link #ALL}: ChromaContent gives
     * each its own item under the same id, so a block item as well would take that id twice.
     */
    public static final List<RegistrationProvider.RegistryEntry<Block>> NEON_SHIMS = new ArrayList<>();

    private DecorBlocks() {
    }

    /** Phase: blocks. */
    public static void init() {
        // Each family registers seven tracked blocks (hull, stairs, slab, wall, panel, glass and
        // pane), so three families give 21.
        family("nero_alloy", MapColor.COLOR_BLACK, SoundType.METAL);
        family("starsteel", MapColor.COLOR_LIGHT_GRAY, SoundType.METAL);
        family("void_crystal", MapColor.COLOR_PURPLE, SoundType.AMETHYST);
        // The natural colour has no shim: shims only ever came in dyes.
        for (DecorColor dye : DecorColor.values()) {
            if (!dye.isNatural()) {
                // Ids are neon_ plus the dye's serialized name, so a dye serialized as "blue"
                // gives neon_blue. Light is 13 in every state.
                NEON_SHIMS.add(BLOCKS.register("neon_" + dye.getSerializedName(), key ->
                        new NeonShimBlock(BlockBehaviour.Properties.of().setId(key).mapColor(MapColor.NONE)
                                .strength(0.5F).sound(SoundType.GLASS).lightLevel(s -> 13),
                                key.identifier(), dye)));
            }
        }
    }

    /** Lists the entry in {@link #ALL} and returns it unchanged. */
    public static RegistrationProvider.RegistryEntry<Block> track(RegistrationProvider.RegistryEntry<Block> entry) {
        // ALL keeps call order, so a block tracked twice would be listed twice.
        ALL.add(entry);
        return entry;
    }

    /** The tracked blocks. */
    public static Block[] allBlocks() {
        // Every entry resolves at once, because register has already put each block into the
        // registry.
        return ALL.stream().map(RegistrationProvider.RegistryEntry::get).toArray(Block[]::new);
    }

    /** The tracked blocks whose states carry a paint colour. */
    public static Block[] paintableBlocks() {
        // The default state is tested because a property in a block's state definition is present
        // in all of its states.
        return ALL.stream().map(RegistrationProvider.RegistryEntry::get)
                .filter(b -> b.defaultBlockState().hasProperty(DecorProperties.COLOR))
                .toArray(Block[]::new);
    }

    /**
     * One material's hull, panel and glass. The hull variants and the pane copy their full block's
     * properties; each full block is its own connected-texture family.
     */
    private static void family(String material, MapColor colour, SoundType sound) {
        // The hull comes first because the stairs, slab and wall factories copy its properties at
        // once, and the stairs also take its default state.
        RegistrationProvider.RegistryEntry<Block> hull = track(BLOCKS.register("hull_" + material, key ->
                new DecorCubeBlock(solid(key, colour, sound), key.identifier(), CtmStyle.FULL)));
        track(BLOCKS.register("hull_" + material + "_stairs", key ->
                new DecorStairBlock(hull.get().defaultBlockState(), copy(hull, key))));
        track(BLOCKS.register("hull_" + material + "_slab", key -> new DecorSlabBlock(copy(hull, key))));
        track(BLOCKS.register("hull_" + material + "_wall", key -> new DecorWallBlock(copy(hull, key))));
        track(BLOCKS.register("panel_" + material, key ->
                new DecorCubeBlock(solid(key, colour, sound), key.identifier(), CtmStyle.FULL)));
        // Glass copies the game's glass properties whole and changes only the map colour, with the
        // glass connected-texture style.
        RegistrationProvider.RegistryEntry<Block> glass = track(BLOCKS.register("glass_" + material, key ->
                new DecorCubeBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.GLASS).setId(key).mapColor(colour),
                        key.identifier(), CtmStyle.GLASS)));
        track(BLOCKS.register("glass_" + material + "_pane", key -> new DecorPaneBlock(copy(glass, key))));
    }

    private static BlockBehaviour.Properties solid(ResourceKey<Block> key, MapColor colour, SoundType sound) {
        // Hardness is 3 and blast resistance 6, and the block drops only when mined with the right
        // tool.
        return BlockBehaviour.Properties.of().setId(key).mapColor(colour).strength(3.0F, 6.0F)
                .requiresCorrectToolForDrops().sound(sound);
    }

    private static BlockBehaviour.Properties copy(RegistrationProvider.RegistryEntry<Block> base, ResourceKey<Block> key) {
        // The copy is given the new key, because each block's properties must carry its own id.
        return BlockBehaviour.Properties.ofFullCopy(base.get()).setId(key);
    }
}
