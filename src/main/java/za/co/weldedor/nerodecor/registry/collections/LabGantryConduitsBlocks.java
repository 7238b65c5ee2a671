/*
 * Registers one seat entity type and a set of decorative blocks through CollectionRegistries. Each
 * registration passes a factory lambda that receives the registry key and builds the block from
 * the metal() or furniture() property helpers, with furniture() layered on top of metal(). The
 * static fields are initialized in textual order when the class is first initialized, and that is
 * when every register and block call runs. The empty init() exists so the class can be initialized
 * on demand.
 */
package za.co.weldedor.nerodecor.registry.collections;

import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;

import za.co.weldedor.nerodecor.content.block.conduits.CableTrayBlock;
import za.co.weldedor.nerodecor.content.block.conduits.ConduitPipeBlock;
import za.co.weldedor.nerodecor.content.block.conduits.FacingDecorBlock;
import za.co.weldedor.nerodecor.content.block.conduits.HangingCablesBlock;
import za.co.weldedor.nerodecor.content.block.conduits.InlineFittingBlock;
import za.co.weldedor.nerodecor.content.block.gantry.AxisLinkBlock;
import za.co.weldedor.nerodecor.content.block.gantry.CatwalkBlock;
import za.co.weldedor.nerodecor.content.block.gantry.CatwalkStairsBlock;
import za.co.weldedor.nerodecor.content.block.gantry.FloorGrateBlock;
import za.co.weldedor.nerodecor.content.block.gantry.FloorGrateSlabBlock;
import za.co.weldedor.nerodecor.content.block.gantry.GantryLadderBlock;
import za.co.weldedor.nerodecor.content.block.gantry.ModelShapes;
import za.co.weldedor.nerodecor.content.block.gantry.RailingBlock;
import za.co.weldedor.nerodecor.content.block.lab.CabinetBlock;
import za.co.weldedor.nerodecor.content.block.lab.CrewBunkBlock;
import za.co.weldedor.nerodecor.content.block.lab.HorizontalRunBlock;
import za.co.weldedor.nerodecor.content.block.lab.LabStoolBlock;
import za.co.weldedor.nerodecor.content.block.lab.LockerBlock;
import za.co.weldedor.nerodecor.content.block.lab.PlanterBlock;
import za.co.weldedor.nerodecor.content.block.lab.SpecimenTankBlock;
import za.co.weldedor.nerodecor.content.entity.SeatEntity;
import za.co.weldedor.nerodecor.registry.RegistrationProvider;

/**
 * The **Lab, Gantry & Conduits** collection: research gear, the
 * high-walkway gantry set, and industrial plumbing/cabling.
 */
public final class LabGantryConduitsBlocks {
    /**
     * The private constructor blocks instantiation, since the class only carries static registry
     * entries.
     */
    private LabGantryConduitsBlocks() {}

    // --- Seat entity ----------------------------------------------------------

    /**
     * Lightweight entity a player sits on in sittable decor blocks. Tiny and
     * not summonable. See {@link SeatEntity}.
     */
    public static final RegistrationProvider.RegistryEntry<EntityType<SeatEntity>> SEAT =
            CollectionRegistries.ENTITY_TYPES.register("seat", key ->
                    EntityType.Builder.of(SeatEntity::new, MobCategory.MISC)
                            .sized(0.001F, 0.001F)
                            .noSummon()
                            .clientTrackingRange(10)
                            .updateInterval(20)
                            .build(key));

    // --- 1. Lab & Research ---------------------------------------------------

    public static final RegistrationProvider.RegistryEntry<Block> LAB_BENCH = CollectionRegistries.block("lab_bench",
            key -> new HorizontalRunBlock(furniture(key),
                    HorizontalRunBlock::benchShape));

    /**
     * Both shape arguments are the same 0 to 16 box on every axis, so the two shapes this cabinet
     * receives cannot differ. The iron trapdoor sounds are passed as its open and close pair.
     */
    public static final RegistrationProvider.RegistryEntry<Block> FUME_HOOD = CollectionRegistries.block("fume_hood",
            key -> new CabinetBlock(furniture(key),
                    ModelShapes.box(0, 0, 0, 16, 16, 16),
                    ModelShapes.box(0, 0, 0, 16, 16, 16),
                    SoundEvents.IRON_TRAPDOOR_OPEN,
                    SoundEvents.IRON_TRAPDOOR_CLOSE));

    // Glass specimen tank that gives off a soft light.
    public static final RegistrationProvider.RegistryEntry<Block> SPECIMEN_TANK =
            CollectionRegistries.block("specimen_tank", key ->
                    new SpecimenTankBlock(furniture(key)
                            .sound(SoundType.GLASS)
                            .lightLevel(s -> 6)));

    /**
     * Unlike the fume hood, the second shape starts at z = 2 instead of 0, so the two shapes
     * differ by a 2-unit strip on the low-z side. Barrel sounds are used for open and close.
     */
    public static final RegistrationProvider.RegistryEntry<Block> SAMPLE_FRIDGE = CollectionRegistries.block("sample_fridge",
            key -> new CabinetBlock(furniture(key),
                    ModelShapes.box(0, 0, 0, 16, 16, 16),
                    ModelShapes.box(0, 0, 2, 16, 16, 16),
                    SoundEvents.BARREL_OPEN,
                    SoundEvents.BARREL_CLOSE));

    /**
     * Plain furniture properties with nothing extra, so it keeps the metal strength, tool
     * requirement and sound.
     */
    public static final RegistrationProvider.RegistryEntry<Block> LAB_STOOL = CollectionRegistries.block("lab_stool",
            key -> new LabStoolBlock(furniture(key)));

    // Crew bunk: softer than the other metal furniture and pops off when pushed.
    private static final PushReaction BUNK_PUSH =
            PushReaction.POPPED;
    /**
     * The single-argument strength(1.5F) sets both destroy time and explosion resistance to 1.5,
     * replacing the 3.0/6.0 from metal() because the later call wins. BUNK_PUSH is declared above
     * this field, so in textual initialization order it is already set even if the lambda runs
     * during register.
     */
    public static final RegistrationProvider.RegistryEntry<Block> CREW_BUNK = CollectionRegistries.block("crew_bunk",
            key -> new CrewBunkBlock(furniture(key).strength(1.5F).pushReaction(BUNK_PUSH)));

    /**
     * Uses the default furniture properties unchanged.
     */
    public static final RegistrationProvider.RegistryEntry<Block> LOCKER = CollectionRegistries.block("locker",
            key -> new LockerBlock(furniture(key)));

    /**
     * Keeps requiresCorrectToolForDrops from metal(), so it drops nothing unless broken with the
     * correct tool.
     */
    public static final RegistrationProvider.RegistryEntry<Block> PLANTER = CollectionRegistries.block("planter",
            key -> new PlanterBlock(furniture(key)));

    // --- 2. Gantry & Walkways --------------------------------------------

    public static final RegistrationProvider.RegistryEntry<Block> CATWALK = CollectionRegistries.block("catwalk",
            key -> new CatwalkBlock(furniture(key)));

    /**
     * Like the other gantry pieces, this uses furniture(), so it does not occlude and never allows
     * mob spawns on its surface.
     */
    public static final RegistrationProvider.RegistryEntry<Block> CATWALK_STAIRS = CollectionRegistries.block("catwalk_stairs",
            key -> new CatwalkStairsBlock(furniture(key)));

    /**
     * Default furniture properties; any shape or connection logic is left to RailingBlock.
     */
    public static final RegistrationProvider.RegistryEntry<Block> RAILING = CollectionRegistries.block("railing",
            key -> new RailingBlock(furniture(key)));

    /**
     * sound(SoundType.LADDER) is applied after furniture() and so replaces the metal sound set in
     * metal().
     */
    public static final RegistrationProvider.RegistryEntry<Block> GANTRY_LADDER = CollectionRegistries.block("gantry_ladder",
            key -> new GantryLadderBlock(furniture(key).sound(SoundType.LADDER)));

    // Floor grates: a full grate block and its slab.
    public static final RegistrationProvider.RegistryEntry<Block> FLOOR_GRATE =
            CollectionRegistries.block("floor_grate", key ->
                    new FloorGrateBlock(furniture(key)));

    /**
     * The slab uses the same properties as the full grate and differs only in its block class.
     */
    public static final RegistrationProvider.RegistryEntry<Block> FLOOR_GRATE_SLAB =
            CollectionRegistries.block("floor_grate_slab", key ->
                    new FloorGrateSlabBlock(furniture(key)));

    /**
     * STRUT, TRUSS_BEAM and DUCT share AxisLinkBlock and differ only in the shape function passed
     * as a method reference.
     */
    public static final RegistrationProvider.RegistryEntry<Block> STRUT = CollectionRegistries.block("strut",
            key -> new AxisLinkBlock(furniture(key),
                    AxisLinkBlock::strutShape));

    /**
     * Same class and properties as STRUT, with trussShape supplying the geometry.
     */
    public static final RegistrationProvider.RegistryEntry<Block> TRUSS_BEAM = CollectionRegistries.block("truss_beam",
            key -> new AxisLinkBlock(furniture(key),
                    AxisLinkBlock::trussShape));

    // --- 3. Industrial Plumbing & Cabling -------------------------------------

    public static final RegistrationProvider.RegistryEntry<Block> DECOR_PIPE = CollectionRegistries.block("decor_pipe",
            key -> new ConduitPipeBlock(furniture(key)));

    // Inline pipe fittings: valve and gauge.
    public static final RegistrationProvider.RegistryEntry<Block> PIPE_VALVE = CollectionRegistries.block("pipe_valve",
            key -> InlineFittingBlock.valve(furniture(key)));

    /**
     * Built through a static factory, like PIPE_VALVE, rather than a constructor.
     */
    public static final RegistrationProvider.RegistryEntry<Block> PIPE_GAUGE = CollectionRegistries.block("pipe_gauge",
            key -> InlineFittingBlock.gauge(furniture(key)));

    /**
     * Default furniture properties.
     */
    public static final RegistrationProvider.RegistryEntry<Block> CABLE_TRAY = CollectionRegistries.block("cable_tray",
            key -> new CableTrayBlock(furniture(key)));

    // Hanging cables: easy to break, with wool sounds.
    public static final RegistrationProvider.RegistryEntry<Block> HANGING_CABLES =
            CollectionRegistries.block("hanging_cables", key ->
                    new HangingCablesBlock(furniture(key)
                            .strength(0.5F)
                            .sound(SoundType.WOOL)));

    // Full-block duct using plain metal properties.
    public static final RegistrationProvider.RegistryEntry<Block> DUCT = CollectionRegistries.block("duct",
            key -> new AxisLinkBlock(metal(key), AxisLinkBlock::fullShape));

    /**
     * Built from metal() rather than furniture(), so it occludes and keeps the default spawn,
     * redstone-conductor and suffocation behaviour. It passes false where BEAM_EMITTER_PROP passes
     * true.
     */
    public static final RegistrationProvider.RegistryEntry<Block> DUCT_FAN = CollectionRegistries.block("duct_fan",
            key -> new FacingDecorBlock(metal(key),
                    ModelShapes.box(0, 0, 0, 16, 16, 16),
                    false));

    /**
     * Same class and properties as DECOR_PIPE; only the registry name differs.
     */
    public static final RegistrationProvider.RegistryEntry<Block> COOLANT_TUBE = CollectionRegistries.block("coolant_tube",
            key -> new ConduitPipeBlock(furniture(key)));

    // Decorative beam-emitter prop.
    public static final RegistrationProvider.RegistryEntry<Block> BEAM_EMITTER_PROP = CollectionRegistries.block("beam_emitter_prop",
            key -> new FacingDecorBlock(furniture(key),
                    ModelShapes.box(3, 3, 1, 13, 13, 16),
                    true));

    /**
     * Calling any static method initializes the class, which runs every static field initializer
     * above and so performs all registrations. If nothing triggers that initialization, none of
     * these entries are registered.
     */
    public static void init() {
    }

    // --- helpers --------------------------------------------------------------

    private static BlockBehaviour.Properties metal(ResourceKey<Block> key) {
        // setId binds the properties to the key the registration lambda supplies. strength(3.0F,
        // 6.0F) gives a destroy time of 3 and an explosion resistance of 6, and
        // requiresCorrectToolForDrops means the block drops nothing without the proper tool.
        return BlockBehaviour.Properties.of().setId(key)
                .mapColor(MapColor.METAL)
                .strength(3.0F, 6.0F)
                .requiresCorrectToolForDrops()
                .sound(SoundType.METAL);
    }

    // Non-occluding metal: no mob spawns, no redstone conduction, no suffocation.
    private static BlockBehaviour.Properties furniture(ResourceKey<Block> key) {
        // Blocks built from this inherit everything from metal(), then add noOcclusion so
        // neighbouring faces still render. The three predicates ignore their arguments and return
        // false for every position, so no mob spawns, no redstone conduction and no suffocation
        // occur. Callers chain further setters after this, and those later calls replace the
        // values set here.
        return metal(key).noOcclusion()
                .isValidSpawn((s, l, p, e) -> false)
                .isRedstoneConductor((s, l, p) -> false)
                .isSuffocating((s, l, p) -> false);
    }
}
