/*
 * Registers four groups of decorative blocks in a fixed order (lights, world materials, ancient
 * stone, metal greebles) and records which of them need a cutout or translucent render type. Each
 * block goes through CollectionRegistries.block with a factory that receives the block's
 * ResourceKey and builds its Properties through props() or one of the presets layered on it.
 * Wrapping an entry in cut() appends it to CUTOUT; the one translucent entry, the glacira bubble
 * ice, is appended to TRANSLUCENT directly. Blocks wrapped in neither are registered but appear in
 * neither list. The read-only accessors expose both lists, which are filled only while init()
 * runs.
 */
package za.co.weldedor.nerodecor.registry.collections;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;

import za.co.weldedor.nerodecor.content.block.ConnectedGlowBlock;
import za.co.weldedor.nerodecor.content.block.DecorPillarBlock;
import za.co.weldedor.nerodecor.content.block.ancients.ArchLintelBlock;
import za.co.weldedor.nerodecor.content.block.ancients.DormantCoreBlock;
import za.co.weldedor.nerodecor.content.block.ancients.GlyphBlock;
import za.co.weldedor.nerodecor.content.block.greebles.DeckSignBlock;
import za.co.weldedor.nerodecor.content.block.greebles.FloorArrowBlock;
import za.co.weldedor.nerodecor.content.block.greebles.HazardStripeBlock;
import za.co.weldedor.nerodecor.content.block.greebles.MaintenancePanelBlock;
import za.co.weldedor.nerodecor.content.block.greebles.PipeBracketBlock;
import za.co.weldedor.nerodecor.content.block.greebles.RivetPlateBlock;
import za.co.weldedor.nerodecor.content.block.greebles.WarningPlacardBlock;
import za.co.weldedor.nerodecor.content.block.lights.CeilingCofferBlock;
import za.co.weldedor.nerodecor.content.block.lights.EdgeTrimBlock;
import za.co.weldedor.nerodecor.content.block.lights.FaceMountedBlock;
import za.co.weldedor.nerodecor.content.block.lights.FacingShapeBlock;
import za.co.weldedor.nerodecor.content.block.lights.LightPaneBlock;
import za.co.weldedor.nerodecor.content.block.lights.ModelShapes;
import za.co.weldedor.nerodecor.content.block.lights.MountedStripBlock;
import za.co.weldedor.nerodecor.content.block.lights.NeonTubeBlock;
import za.co.weldedor.nerodecor.content.block.lights.SconceBarBlock;
import za.co.weldedor.nerodecor.content.block.lights.ShapedBlock;
import za.co.weldedor.nerodecor.content.block.lights.ShapedPillarBlock;
import za.co.weldedor.nerodecor.content.block.lights.TileSlabBlock;
import za.co.weldedor.nerodecor.content.fx.AmbientFx;
import za.co.weldedor.nerodecor.registry.RegistrationProvider;

/** The lighting, world-echo, ancient and greeble collections. */
public final class LightsWorldsAncientsGreeblesBlocks {
	/** Blocks delivered with a cutout render type. */
	public static final List<RegistrationProvider.RegistryEntry<Block>> CUTOUT = new ArrayList<>();
	/** Blocks delivered with a translucent render type. */
	public static final List<RegistrationProvider.RegistryEntry<Block>> TRANSLUCENT = new ArrayList<>();

	/**
	 * Private so the class is used only through its static members.
	 */
	private LightsWorldsAncientsGreeblesBlocks() {
	}

	/**
	 * Runs the four groups in this order, which fixes the registration order and the order of
	 * entries in both lists. Each call registers every block again and appends to CUTOUT and
	 * TRANSLUCENT a second time, so it should run once.
	 */
	public static void init() {
		chromaLights();
		sevenWorlds();
		ancients();
		greebles();
	}

	/**
	 * Returns a read-only view rather than a copy, so entries added by init() after this call
	 * still show through. Callers cannot add or remove through the view.
	 */
	public static List<RegistrationProvider.RegistryEntry<Block>> cutout() {
		return Collections.unmodifiableList(CUTOUT);
	}

	/**
	 * Same view semantics as cutout(); after init() it holds the single glacira bubble ice entry.
	 */
	public static List<RegistrationProvider.RegistryEntry<Block>> translucent() {
		return Collections.unmodifiableList(TRANSLUCENT);
	}

	/**
	 * Every block in this group is wrapped in cut(), so all twelve end up in CUTOUT. Most use
	 * fitting() with a per-block light level between 9 and 15; the tile, neon, pane and cage
	 * entries build their own properties.
	 */
	private static void chromaLights() {
		// The second shape array repeats the first with the first and third, and the fourth and
		// sixth, arguments swapped.
		cut(CollectionRegistries.block("light_strip", k -> new MountedStripBlock(
				fitting(k, 12), new double[][] { ModelShapes.b(0, 0, 7, 16, 1, 9) }, new double[][] { ModelShapes.b(7, 0, 0, 9, 1, 16) })));
		cut(CollectionRegistries.block("edge_trim", k -> new EdgeTrimBlock(fitting(k, 10))));
		// The floor tile and its slab share identical properties, including a constant light level
		// of 8, so both glow the same.
		cut(CollectionRegistries.block("floor_tile", k -> new ConnectedGlowBlock(props(k, p ->
				p.mapColor(MapColor.COLOR_BLUE).strength(3.0F, 6.0F).requiresCorrectToolForDrops().sound(SoundType.METAL)
						.lightLevel(s -> 8)), AmbientFx.NONE, false)));
		// Same property chain as floor_tile; changing one without the other makes the slab's look
		// and mining behaviour differ from the full tile.
		cut(CollectionRegistries.block("floor_tile_slab", k -> new TileSlabBlock(props(k, p ->
				p.mapColor(MapColor.COLOR_BLUE).strength(3.0F, 6.0F).requiresCorrectToolForDrops().sound(SoundType.METAL)
						.lightLevel(s -> 8)))));
		cut(CollectionRegistries.block("step_light", k -> new FacingShapeBlock(fitting(k, 9),
				new double[][] { ModelShapes.b(0, 0, 0, 16, 2, 3) })));
		cut(CollectionRegistries.block("ceiling_coffer", k -> new CeilingCofferBlock(fitting(k, 15))));
		cut(CollectionRegistries.block("light_pillar",
				k -> new ShapedPillarBlock(fitting(k, 15), AmbientFx.NONE, 4.0)));
		// The one-argument strength sets hardness and blast resistance to the same value, here
		// 0.5, unlike the presets that fix resistance at 6.0.
		cut(CollectionRegistries.block("neon_tube", k -> new NeonTubeBlock(props(k, p ->
				p.mapColor(MapColor.NONE).strength(0.5F).sound(SoundType.GLASS).noOcclusion().lightLevel(s -> 13)))));
		cut(CollectionRegistries.block("light_pane", k -> new LightPaneBlock(props(k, p ->
				p.mapColor(MapColor.SNOW).strength(0.8F).sound(SoundType.GLASS).noOcclusion().lightLevel(s -> 14)))));
		cut(CollectionRegistries.block("sconce_bar", k -> new SconceBarBlock(fitting(k, 13))));
		cut(CollectionRegistries.block("halo_ring", k -> new ShapedBlock(fitting(k, 15),
				new double[][] { ModelShapes.b(1, 7, 1, 15, 9, 15) })));
		cut(CollectionRegistries.block("cage_lamp", k -> new FaceMountedBlock(props(k, p ->
				p.mapColor(MapColor.METAL).strength(1.0F).sound(SoundType.LANTERN).noOcclusion().lightLevel(s -> 14)),
				false, new double[][] { ModelShapes.b(4, 0, 4, 12, 10, 12) })));
	}

	/**
	 * Mostly stone() blocks with no special render type; only the cindara ember basalt and the
	 * greenxertz spore tile go into CUTOUT, and the glacira bubble ice goes into TRANSLUCENT.
	 */
	private static void sevenWorlds() {
		// Station.
		CollectionRegistries.block("station_plating", k -> new ConnectedGlowBlock(
				stone(k, MapColor.METAL, 3.0F, SoundType.METAL), AmbientFx.NONE, false));
		// Same properties as station_plating but a plain Block.
		CollectionRegistries.block("station_tread_plate",
				k -> new Block(stone(k, MapColor.METAL, 3.0F, SoundType.METAL)));
		CollectionRegistries.block("station_thermal_blanket",
				k -> new Block(stone(k, MapColor.GOLD, 1.0F, SoundType.WOOL)));

		// Luna.
		CollectionRegistries.block("luna_regolith_brick",
				k -> new Block(stone(k, MapColor.COLOR_LIGHT_GRAY, 2.0F, SoundType.TUFF_BRICKS)));
		CollectionRegistries.block("luna_bootprint_tile",
				k -> new Block(stone(k, MapColor.COLOR_LIGHT_GRAY, 1.5F, SoundType.TUFF)));
		CollectionRegistries.block("luna_mare_column",
				k -> new DecorPillarBlock(stone(k, MapColor.COLOR_GRAY, 2.0F, SoundType.BASALT), AmbientFx.NONE));
		CollectionRegistries.block("luna_bead_glass", k -> new Block(props(k, p ->
				p.mapColor(MapColor.COLOR_ORANGE).strength(1.0F).sound(SoundType.GLASS))));

		// Mars.
		CollectionRegistries.block("mars_rust_plate",
				k -> new Block(stone(k, MapColor.TERRACOTTA_ORANGE, 3.0F, SoundType.COPPER)));
		CollectionRegistries.block("mars_wind_strata_brick",
				k -> new Block(stone(k, MapColor.COLOR_ORANGE, 2.0F, SoundType.MUD_BRICKS)));
		CollectionRegistries.block("mars_spherule_stone",
				k -> new Block(stone(k, MapColor.TERRACOTTA_RED, 1.5F, SoundType.STONE)));
		// Uses the constructor taking only properties, unlike step_light, which also passes a
		// shape array.
		CollectionRegistries.block("mars_dust_drift_tile",
				k -> new FacingShapeBlock(stone(k, MapColor.COLOR_ORANGE, 1.5F, SoundType.STONE)));

		// Cindara.
		cut(CollectionRegistries.block("cindara_ember_basalt",
				k -> new Block(stone(k, MapColor.COLOR_BLACK, 2.0F, SoundType.BASALT))));
		CollectionRegistries.block("cindara_slag_brick",
				k -> new Block(stone(k, MapColor.NETHER, 2.0F, SoundType.NETHER_BRICKS)));
		CollectionRegistries.block("cindara_ash_tile",
				k -> new Block(stone(k, MapColor.COLOR_GRAY, 1.5F, SoundType.TUFF)));

		// Glacira.
		TRANSLUCENT.add(CollectionRegistries.block("glacira_bubble_ice", k -> new ConnectedGlowBlock(
				BlockBehaviour.Properties.ofFullCopy(Blocks.GLASS).setId(k).mapColor(MapColor.ICE).strength(0.5F)
						.sound(SoundType.GLASS), AmbientFx.NONE, true)));
		// Builds its properties by hand rather than with stone() because it adds noOcclusion and
		// is passed 1.0 where light_pillar passes 4.0.
		CollectionRegistries.block("glacira_cryo_fin", k -> new ShapedPillarBlock(
				props(k, p -> p.mapColor(MapColor.ICE).strength(2.0F, 6.0F).requiresCorrectToolForDrops()
						.sound(SoundType.METAL).noOcclusion()), AmbientFx.NONE, 1.0));
		CollectionRegistries.block("glacira_frost_plate",
				k -> new Block(stone(k, MapColor.ICE, 1.5F, SoundType.CALCITE)));
		CollectionRegistries.block("glacira_snow_brick",
				k -> new Block(stone(k, MapColor.SNOW, 1.5F, SoundType.CALCITE)));
		// Greenxertz.
		CollectionRegistries.block("greenxertz_woven_chitin",
				k -> new Block(stone(k, MapColor.COLOR_GREEN, 1.5F, SoundType.BONE_BLOCK)));
		// Put in CUTOUT while its neighbours in this group are not.
		cut(CollectionRegistries.block("greenxertz_spore_tile",
				k -> new Block(stone(k, MapColor.WARPED_NYLIUM, 1.5F, SoundType.NYLIUM))));
		CollectionRegistries.block("greenxertz_hive_comb",
				k -> new Block(stone(k, MapColor.COLOR_YELLOW, 1.5F, SoundType.CORAL_BLOCK)));

		// Nyxara.
		CollectionRegistries.block("nyxara_faceted_crystal",
				k -> new Block(stone(k, MapColor.COLOR_PURPLE, 1.5F, SoundType.AMETHYST)));
		CollectionRegistries.block("nyxara_shard_mosaic",
				k -> new Block(stone(k, MapColor.COLOR_PURPLE, 1.5F, SoundType.AMETHYST)));
		CollectionRegistries.block("nyxara_geode_block",
				k -> new Block(stone(k, MapColor.COLOR_PURPLE, 2.0F, SoundType.CALCITE)));
	}

	/**
	 * Four of these seven blocks share the ancient() preset; the core, strip and lintel build
	 * their own properties with the same colour, strength and sound.
	 */
	private static void ancients() {
		// The only ancient block besides the core and strip placed in CUTOUT.
		cut(CollectionRegistries.block("glyph_block", k -> new GlyphBlock(ancient(k))));
		CollectionRegistries.block("ancient_brick", k -> new Block(ancient(k)));
		CollectionRegistries.block("cracked_ancient_brick", k -> new Block(ancient(k)));
		CollectionRegistries.block("ancient_pillar",
				k -> new DecorPillarBlock(ancient(k), AmbientFx.NONE));
		// The dormant core's light level tracks its powered state.
		cut(CollectionRegistries.block("dormant_core", k -> new DormantCoreBlock(props(k, p ->
				p.mapColor(MapColor.COLOR_GRAY).strength(3.0F, 6.0F).requiresCorrectToolForDrops()
						.sound(SoundType.DEEPSLATE_BRICKS)
						.lightLevel(s -> s.getValue(DormantCoreBlock.POWERED) ? 12 : 0)))));
		// Same pattern as light_strip, with a wider band: the second array again swaps the first
		// and third, and the fourth and sixth, arguments of the first.
		cut(CollectionRegistries.block("glyph_strip", k -> new MountedStripBlock(props(k, p ->
				p.mapColor(MapColor.COLOR_GRAY).strength(1.5F, 6.0F).requiresCorrectToolForDrops()
						.sound(SoundType.DEEPSLATE_BRICKS).noOcclusion()),
				new double[][] { ModelShapes.b(0, 0, 6, 16, 1, 10) },
				new double[][] { ModelShapes.b(6, 0, 0, 10, 1, 16) })));
		// Has noOcclusion but is not passed to cut(), so it gets no cutout render type.
		CollectionRegistries.block("arch_lintel", k -> new ArchLintelBlock(props(k, p ->
				p.mapColor(MapColor.COLOR_GRAY).strength(3.0F, 6.0F).requiresCorrectToolForDrops()
						.sound(SoundType.DEEPSLATE_BRICKS).noOcclusion())));
	}

	/**
	 * Every greeble is wrapped in cut(). All but floor_arrow use plate(), varying only hardness.
	 */
	private static void greebles() {
		// Passes true where cage_lamp passes false for the same boolean parameter.
		cut(CollectionRegistries.block("louvre_vent", k -> new FaceMountedBlock(plate(k, 1.5F),
				true, new double[][] { ModelShapes.b(0, 0, 0, 16, 16, 2) })));
		cut(CollectionRegistries.block("maintenance_panel", k -> new MaintenancePanelBlock(plate(k, 1.5F))));
		cut(CollectionRegistries.block("hazard_stripe", k -> new HazardStripeBlock(plate(k, 0.5F))));
		cut(CollectionRegistries.block("deck_sign", k -> new DeckSignBlock(plate(k, 1.0F))));
		cut(CollectionRegistries.block("warning_placard", k -> new WarningPlacardBlock(plate(k, 1.0F))));
		cut(CollectionRegistries.block("rivet_plate", k -> new RivetPlateBlock(plate(k, 1.5F))));
		cut(CollectionRegistries.block("pipe_bracket", k -> new PipeBracketBlock(plate(k, 1.5F))));
		// Builds its own properties because it has no requiresCorrectToolForDrops and a hardness
		// of 0.3, below any plate() call here.
		cut(CollectionRegistries.block("floor_arrow", k -> new FloorArrowBlock(props(k, p ->
				p.mapColor(MapColor.COLOR_YELLOW).strength(0.3F).sound(SoundType.METAL).noOcclusion()))));
	}

	/**
	 * Base for every preset: a fresh Properties with the registry key set first, then the caller's
	 * customisation. Because setId is applied before f, a function may override later settings but
	 * the key is already in place.
	 */
	private static BlockBehaviour.Properties props(ResourceKey<Block> key,
			Function<BlockBehaviour.Properties, BlockBehaviour.Properties> f) {
		// f must return the Properties to use; returning a different instance discards the key set
		// here.
		return f.apply(BlockBehaviour.Properties.of().setId(key));
	}

	/** Metal fitting properties emitting the given light level. */
	private static BlockBehaviour.Properties fitting(ResourceKey<Block> key, int light) {
		// The light lambda ignores the state, so fitting(k, 12) gives level 12 in every state of
		// that block.
		return props(key, p -> p.mapColor(MapColor.METAL).strength(1.5F, 6.0F)
				.requiresCorrectToolForDrops().sound(SoundType.METAL).noOcclusion().lightLevel(s -> light));
	}

	/**
	 * Blast resistance is fixed at 6.0 whatever the hardness; for example stone(k, MapColor.ICE,
	 * 1.5F, SoundType.CALCITE) yields hardness 1.5 and resistance 6.0.
	 */
	private static BlockBehaviour.Properties stone(ResourceKey<Block> key, MapColor colour, float hardness,
			SoundType sound) {
		// All stone() blocks require the correct tool to drop; none set noOcclusion or a light
		// level.
		return props(key, p -> p.mapColor(colour).strength(hardness, 6.0F).requiresCorrectToolForDrops().sound(sound));
	}

	/**
	 * Equivalent to stone(key, MapColor.COLOR_GRAY, 3.0F, SoundType.DEEPSLATE_BRICKS).
	 */
	private static BlockBehaviour.Properties ancient(ResourceKey<Block> key) {
		return props(key, p -> p.mapColor(MapColor.COLOR_GRAY).strength(3.0F, 6.0F)
				.requiresCorrectToolForDrops().sound(SoundType.DEEPSLATE_BRICKS));
	}

	/**
	 * Like fitting() but with caller-chosen hardness and no light level, always with noOcclusion
	 * and resistance 6.0.
	 */
	private static BlockBehaviour.Properties plate(ResourceKey<Block> key, float hardness) {
		return props(key, p -> p.mapColor(MapColor.METAL).strength(hardness, 6.0F)
				.requiresCorrectToolForDrops().sound(SoundType.METAL).noOcclusion());
	}

	/**
	 * Returns its argument unchanged so it can wrap the registration call inline.
	 */
	private static RegistrationProvider.RegistryEntry<Block> cut(RegistrationProvider.RegistryEntry<Block> entry) {
		// Appends without checking, so wrapping the same entry twice lists it twice.
		CUTOUT.add(entry);
		return entry;
	}
}
