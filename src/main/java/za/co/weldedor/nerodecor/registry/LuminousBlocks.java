/*
 * Registers the luminous blocks into the shared block registry and tracks each one through
 * DecorBlocks, so each gets an item. Most are plain blocks built by lit from props with a fixed
 * light level. Three of them get slabs that copy their full block. The rest are a glass, two axis
 * pillars and a lamp whose light follows its lit state. Order matters: a slab's base must be
 * registered first, because its properties are copied when the slab is built.
 */
package za.co.weldedor.nerodecor.registry;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RedstoneLampBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;

/**
 * The luminous collection: self-lit plating, panels, glass and fittings, two lit pillars and the
 * redstone-switched fusion lamp. All are tracked, so each gets a block item.
 */
public final class LuminousBlocks {

    private LuminousBlocks() {
    }

    /** Phase: luminous blocks. Slabs copy their full block, light included. */
    public static void init() {
        // The returned entry is kept only so the matching slab can copy its properties; the other
        // lit blocks drop theirs.
        RegistrationProvider.RegistryEntry<Block> circuit = lit("circuit_plating", MapColor.METAL, 3.0F, SoundType.METAL, 6);
        slab("circuit_plating_slab", circuit);
        RegistrationProvider.RegistryEntry<Block> grid = lit("holo_grid_floor", MapColor.COLOR_LIGHT_BLUE, 2.0F, SoundType.GLASS, 10);
        slab("holo_grid_floor_slab", grid);
        lit("starfield_panel", MapColor.COLOR_BLACK, 2.0F, SoundType.METAL, 7);
        lit("data_stream_panel", MapColor.COLOR_GREEN, 2.0F, SoundType.METAL, 9);
        // Copies the game's glass, so it keeps glass's see-through behaviour, hardness and sound,
        // and only adds a colour and a constant light of 11; it skips props, so no tool
        // requirement is added here.
        DecorBlocks.track(DecorBlocks.BLOCKS.register("aurora_glass", key -> new Block(
                BlockBehaviour.Properties.ofFullCopy(Blocks.GLASS).setId(key).mapColor(MapColor.COLOR_LIGHT_BLUE)
                        .lightLevel(s -> 11))));
        // Light 15 is the highest level, so this panel and its slab give the brightest steady
        // light in the collection.
        RegistrationProvider.RegistryEntry<Block> lumen = lit("lumen_panel", MapColor.SNOW, 2.0F, SoundType.GLASS, 15);
        slab("lumen_panel_slab", lumen);
        lit("void_rift", MapColor.COLOR_BLACK, 3.0F, SoundType.AMETHYST, 5);
        lit("crystal_lattice", MapColor.COLOR_PURPLE, 1.5F, SoundType.AMETHYST, 10);
        lit("capacitor_bank", MapColor.METAL, 3.0F, SoundType.METAL, 8);
        lit("xeno_bloom", MapColor.COLOR_GREEN, 1.0F, SoundType.NYLIUM, 9);
        lit("ion_vent", MapColor.COLOR_LIGHT_BLUE, 2.0F, SoundType.METAL, 8);
        // The pillars are placed along an axis, as plasma_conduit[axis=y] and starsteel_pillar[axis=x] show.
        DecorBlocks.track(DecorBlocks.BLOCKS.register("plasma_conduit", key ->
                new RotatedPillarBlock(props(key, MapColor.COLOR_ORANGE, 2.0F, SoundType.METAL, 12))));
        DecorBlocks.track(DecorBlocks.BLOCKS.register("starsteel_pillar", key ->
                new RotatedPillarBlock(props(key, MapColor.COLOR_LIGHT_GRAY, 3.0F, SoundType.METAL, 6))));
        // Lit while powered, like the game's redstone lamp: fusion_lamp[lit=true] stands on a redstone block.
        DecorBlocks.track(DecorBlocks.BLOCKS.register("fusion_lamp", key -> new RedstoneLampBlock(
                props(key, MapColor.COLOR_ORANGE, 0.3F, SoundType.GLASS, 0)
                        .lightLevel(s -> s.getValue(RedstoneLampBlock.LIT) ? 15 : 0))));
    }

    /**
     * Registers and tracks a plain block whose light never changes with its state; hardness sets
     * break time, while blast resistance stays at 6 through props.
     */
    private static RegistrationProvider.RegistryEntry<Block> lit(String name, MapColor colour, float hardness,
            SoundType sound, int light) {
        return DecorBlocks.track(DecorBlocks.BLOCKS.register(name, key ->
                new Block(props(key, colour, hardness, sound, light))));
    }

    /**
     * The factory runs inside register, so base.get() is read at once and the slab copies the full
     * block's hardness, sound, tool rule and light; for example, holo_grid_floor_slab glows at 10.
     */
    private static void slab(String name, RegistrationProvider.RegistryEntry<Block> base) {
        DecorBlocks.track(DecorBlocks.BLOCKS.register(name, key ->
                new SlabBlock(BlockBehaviour.Properties.ofFullCopy(base.get()).setId(key))));
    }

    /**
     * A later lightLevel call replaces the constant set here, which is why the fusion lamp passes
     * 0 and then sets its own state-based light.
     */
    private static BlockBehaviour.Properties props(ResourceKey<Block> key, MapColor colour, float hardness,
            SoundType sound, int light) {
        return BlockBehaviour.Properties.of().setId(key).mapColor(colour).strength(hardness, 6.0F)
                .requiresCorrectToolForDrops().sound(sound).lightLevel(s -> light);
    }
}
