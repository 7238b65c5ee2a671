/*
 * Registers the station-kit blocks and their block entities, keeping each registry handle in a
 * public static field. Each block is built by a factory lambda that receives its resource key, and
 * the property presets (metal, door, fitting, glass) stamp that key through setId. Blocks that own
 * a block entity get a supplier that reads the matching *_BE field only when it is called, so that
 * field may still be null while the block is constructed. init registers all three block groups
 * before registerBlockEntities, because each block-entity factory reads the block field it is
 * bound to.
 */
package za.co.weldedor.nerodecor.registry.collections;

import java.util.function.Function;
import java.util.function.UnaryOperator;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;

import za.co.weldedor.nerodecor.content.block.ConnectedGlowBlock;
import za.co.weldedor.nerodecor.content.block.bulkhead.BhcShapes;
import za.co.weldedor.nerodecor.content.block.bulkhead.BlastDoorBlock;
import za.co.weldedor.nerodecor.content.block.bulkhead.CanopyGlassBlock;
import za.co.weldedor.nerodecor.content.block.bulkhead.DoorAnimBlockEntity;
import za.co.weldedor.nerodecor.content.block.bulkhead.IrisHatchBlock;
import za.co.weldedor.nerodecor.content.block.bulkhead.MountedBlock;
import za.co.weldedor.nerodecor.content.block.bulkhead.PortholeBlock;
import za.co.weldedor.nerodecor.content.block.bulkhead.PressureTrapdoorBlock;
import za.co.weldedor.nerodecor.content.block.bulkhead.ShapedBlock;
import za.co.weldedor.nerodecor.content.block.bulkhead.ShutterBlock;
import za.co.weldedor.nerodecor.content.block.bulkhead.SlidingDoorBlock;
import za.co.weldedor.nerodecor.content.block.bulkhead.SmartGlassBlock;
import za.co.weldedor.nerodecor.content.block.command.CommandConsoleBlock;
import za.co.weldedor.nerodecor.content.block.command.FacingBlock;
import za.co.weldedor.nerodecor.content.block.command.OperatorChairBlock;
import za.co.weldedor.nerodecor.content.block.command.PatchPanelBlock;
import za.co.weldedor.nerodecor.content.block.command.RackBlock;
import za.co.weldedor.nerodecor.content.block.command.WallScreenBlock;
import za.co.weldedor.nerodecor.content.block.command.WallScreenBlockEntity;
import za.co.weldedor.nerodecor.content.block.holo.ArrowSignBlock;
import za.co.weldedor.nerodecor.content.block.holo.HoloCurtainBlock;
import za.co.weldedor.nerodecor.content.block.holo.HoloProjectorBlock;
import za.co.weldedor.nerodecor.content.block.holo.HoloProjectorBlockEntity;
import za.co.weldedor.nerodecor.content.block.holo.HoloSignBlock;
import za.co.weldedor.nerodecor.content.block.holo.HoloSignBlockEntity;
import za.co.weldedor.nerodecor.content.block.holo.HoloTableBlock;
import za.co.weldedor.nerodecor.content.block.holo.HoloTableBlockEntity;
import za.co.weldedor.nerodecor.content.block.holo.TickerStripBlock;
import za.co.weldedor.nerodecor.content.block.holo.WorldGlobeBlock;
import za.co.weldedor.nerodecor.content.block.holo.WorldGlobeBlockEntity;
import za.co.weldedor.nerodecor.content.fx.AmbientFx;
import za.co.weldedor.nerodecor.registry.RegistrationProvider.RegistryEntry;
import za.co.weldedor.nerolandcore.registry.BlockEntityTypeCompat;

/** Station-kit bulkhead/hatches, holo emitters & command screens. */
public final class BulkheadHoloCommandBlocks {
    /**
     * Block handles, null until init assigns them; the block-entity factories and the *_BE
     * suppliers read them afterwards.
     */
    public static RegistryEntry<Block> SLIDING_DOOR;
    public static RegistryEntry<Block> IRIS_HATCH;
    public static RegistryEntry<Block> BLAST_DOOR;
    public static RegistryEntry<Block> PRESSURE_TRAPDOOR;
    public static RegistryEntry<Block> AIRLOCK_FRAME;
    public static RegistryEntry<Block> DOOR_STATUS_LIGHT;
    public static RegistryEntry<Block> ACCESS_PAD;
    public static RegistryEntry<Block> VIEWPORT_FRAME;
    public static RegistryEntry<Block> PORTHOLE;
    public static RegistryEntry<Block> CANOPY_GLASS;
    public static RegistryEntry<Block> SHUTTER;
    public static RegistryEntry<Block> SMART_GLASS;
    public static RegistryEntry<Block> HOLO_PROJECTOR;
    public static RegistryEntry<Block> HOLO_SIGN;
    public static RegistryEntry<Block> ARROW_SIGN;
    public static RegistryEntry<Block> WORLD_GLOBE;
    public static RegistryEntry<Block> HOLO_TABLE;
    public static RegistryEntry<Block> HOLO_CURTAIN;
    public static RegistryEntry<Block> HOLO_PLINTH;
    public static RegistryEntry<Block> TICKER_STRIP;
    public static RegistryEntry<Block> COMMAND_CONSOLE;
    public static RegistryEntry<Block> WALL_SCREEN;
    public static RegistryEntry<Block> KEYBOARD_SHELF;
    public static RegistryEntry<Block> OPERATOR_CHAIR;
    public static RegistryEntry<Block> SERVER_RACK;
    public static RegistryEntry<Block> DRIVE_RACK;
    public static RegistryEntry<Block> PATCH_PANEL;
    public static RegistryEntry<Block> BLINKENLIGHT_PANEL;

    /**
     * Block-entity type handles, assigned only in registerBlockEntities; the five door-style types
     * share the DoorAnimBlockEntity class but each is its own type bound to one block.
     */
    public static RegistryEntry<BlockEntityType<DoorAnimBlockEntity>> SLIDING_DOOR_BE;
    public static RegistryEntry<BlockEntityType<DoorAnimBlockEntity>> IRIS_HATCH_BE;
    public static RegistryEntry<BlockEntityType<DoorAnimBlockEntity>> BLAST_DOOR_BE;
    public static RegistryEntry<BlockEntityType<DoorAnimBlockEntity>> PRESSURE_TRAPDOOR_BE;
    public static RegistryEntry<BlockEntityType<DoorAnimBlockEntity>> SHUTTER_BE;
    public static RegistryEntry<BlockEntityType<HoloProjectorBlockEntity>> HOLO_PROJECTOR_BE;
    public static RegistryEntry<BlockEntityType<HoloSignBlockEntity>> HOLO_SIGN_BE;
    public static RegistryEntry<BlockEntityType<WorldGlobeBlockEntity>> WORLD_GLOBE_BE;
    public static RegistryEntry<BlockEntityType<HoloTableBlockEntity>> HOLO_TABLE_BE;
    public static RegistryEntry<BlockEntityType<WallScreenBlockEntity>> WALL_SCREEN_BE;

    /**
     * Static-only holder; all state lives in the static fields.
     */
    private BulkheadHoloCommandBlocks() { }

    /**
     * The order matters: each block-entity factory calls a block field's get(), so those fields
     * must already be assigned by the three block passes.
     */
    public static void init() {
        registerBulkhead();
        registerHolo();
        registerCommand();
        registerBlockEntities();
    }

    private static void registerBulkhead() {
        // The supplier defers reading SLIDING_DOOR_BE, which is assigned only later by
        // registerBlockEntities; calling it before then would dereference null.
        SLIDING_DOOR = block("sliding_door", key -> new SlidingDoorBlock(door(key), () -> SLIDING_DOOR_BE.get()));
        IRIS_HATCH = block("iris_hatch", key -> new IrisHatchBlock(door(key), () -> IRIS_HATCH_BE.get()));
        // strength(8.0F, 12.0F) runs after the door preset's strength(3.0F, 6.0F) and replaces it,
        // so the blast door is harder and more blast-resistant than the other doors.
        BLAST_DOOR = block("blast_door", key -> new BlastDoorBlock(door(key).strength(8.0F, 12.0F), () -> BLAST_DOOR_BE.get()));
        PRESSURE_TRAPDOOR = block("pressure_trapdoor", key -> new PressureTrapdoorBlock(door(key), () -> PRESSURE_TRAPDOOR_BE.get()));
        // Takes the same constructor as VIEWPORT_FRAME but with the metal preset and false instead
        // of the glass preset and true.
        AIRLOCK_FRAME = block("airlock_frame", key -> new ConnectedGlowBlock(metal(key), AmbientFx.NONE, false));
        // lightLevel(s -> 7) ignores the state, so the light emits level 7 in every state; the
        // shape array holds a single box.
        DOOR_STATUS_LIGHT = block("door_status_light", key -> new MountedBlock(fitting(key).lightLevel(s -> 7), new double[][]{ BhcShapes.box(4, 0, 6, 12, 2, 10) }));
        ACCESS_PAD = block("access_pad", key -> new MountedBlock(fitting(key), new double[][]{ BhcShapes.box(4, 0, 3, 12, 1, 13) }));
        VIEWPORT_FRAME = block("viewport_frame", key -> new ConnectedGlowBlock(glass(key), AmbientFx.NONE, true));
        // The calls after glass(key) replace that preset's strength 0.8 with 2.0 hardness and 6.0
        // resistance, and its glass sound with the metal sound.
        PORTHOLE = block("porthole", key -> new PortholeBlock(glass(key).strength(2.0F, 6.0F).sound(SoundType.METAL)));
        CANOPY_GLASS = block("canopy_glass", key -> new CanopyGlassBlock(glass(key)));
        // Reuses the door preset and the DoorAnimBlockEntity pattern of the doors above.
        SHUTTER = block("shutter", key -> new ShutterBlock(door(key), () -> SHUTTER_BE.get()));
        SMART_GLASS = block("smart_glass", key -> new SmartGlassBlock(glass(key)));
    }

    private static void registerHolo() {
        // Most holo blocks use the fitting preset: 1.0 hardness, 3.0 resistance, no occlusion, and
        // no correct-tool requirement.
        HOLO_PROJECTOR = block("holo_projector", key -> new HoloProjectorBlock(fitting(key), () -> HOLO_PROJECTOR_BE.get()));
        HOLO_SIGN = block("holo_sign", key -> new HoloSignBlock(fitting(key), () -> HOLO_SIGN_BE.get()));
        ARROW_SIGN = block("arrow_sign", key -> new ArrowSignBlock(fitting(key).lightLevel(s -> 7)));
        WORLD_GLOBE = block("world_globe", key -> new WorldGlobeBlock(fitting(key), () -> WORLD_GLOBE_BE.get()));
        // metal(key).noOcclusion() gives the same properties as door(key).
        HOLO_TABLE = block("holo_table", key -> new HoloTableBlock(metal(key).noOcclusion(), () -> HOLO_TABLE_BE.get()));
        // Calls props directly instead of a preset: light-blue map colour, strength 0.3 for both
        // hardness and resistance, glass sound, and a constant light level of 8, the highest in
        // this class.
        HOLO_CURTAIN = block("holo_curtain", key -> new HoloCurtainBlock(props(key, p -> p.mapColor(MapColor.COLOR_LIGHT_BLUE).strength(0.3F)
            .sound(SoundType.GLASS).noOcclusion().lightLevel(s -> 8))));
        // The only holo block with an inline shape: a single box spanning the full block height.
        HOLO_PLINTH = block("holo_plinth", key -> new ShapedBlock(metal(key).noOcclusion(), new double[][]{ BhcShapes.box(2, 0, 2, 14, 16, 14) }));
        TICKER_STRIP = block("ticker_strip", key -> new TickerStripBlock(fitting(key)));
    }

    private static void registerCommand() {
        COMMAND_CONSOLE = block("command_console", key -> new CommandConsoleBlock(metal(key).noOcclusion()));
        // Constant light level 6, whatever the state.
        WALL_SCREEN = block("wall_screen", key -> new WallScreenBlock(fitting(key).lightLevel(s -> 6), () -> WALL_SCREEN_BE.get()));
        // The box's upper y of 8.75 is fractional; the other shapes here use whole numbers.
        KEYBOARD_SHELF = block("keyboard_shelf", key -> new FacingBlock(fitting(key), new double[][]{ BhcShapes.box(1, 3, 5, 15, 8.75, 16) }));
        OPERATOR_CHAIR = block("operator_chair", key -> new OperatorChairBlock(metal(key).noOcclusion()));
        // SERVER_RACK and DRIVE_RACK use the same class and the same properties; only their
        // registry names differ.
        SERVER_RACK = block("server_rack", key -> new RackBlock(metal(key).noOcclusion()));
        DRIVE_RACK = block("drive_rack", key -> new RackBlock(metal(key).noOcclusion()));
        PATCH_PANEL = block("patch_panel", key -> new PatchPanelBlock(fitting(key)));
        // A plain Block with no subclass behaviour, only the metal preset.
        BLINKENLIGHT_PANEL = block("blinkenlight_panel", key -> new Block(metal(key)));
    }

    private static void registerBlockEntities() {
        // The constructor lambda reads SLIDING_DOOR_BE when a block entity is built, not while the
        // type is created, so it can refer to the field this call is assigning; SLIDING_DOOR.get()
        // runs inside the factory and binds the type to that one block.
        SLIDING_DOOR_BE = CollectionRegistries.BLOCK_ENTITIES.register("sliding_door", key ->
            BlockEntityTypeCompat.create((pos, state) -> new DoorAnimBlockEntity(SLIDING_DOOR_BE.get(), pos, state), SLIDING_DOOR.get()));
        IRIS_HATCH_BE = CollectionRegistries.BLOCK_ENTITIES.register("iris_hatch", key ->
            BlockEntityTypeCompat.create((pos, state) -> new DoorAnimBlockEntity(IRIS_HATCH_BE.get(), pos, state), IRIS_HATCH.get()));
        BLAST_DOOR_BE = CollectionRegistries.BLOCK_ENTITIES.register("blast_door", key ->
            BlockEntityTypeCompat.create((pos, state) -> new DoorAnimBlockEntity(BLAST_DOOR_BE.get(), pos, state), BLAST_DOOR.get()));
        PRESSURE_TRAPDOOR_BE = CollectionRegistries.BLOCK_ENTITIES.register("pressure_trapdoor", key ->
            BlockEntityTypeCompat.create((pos, state) -> new DoorAnimBlockEntity(PRESSURE_TRAPDOOR_BE.get(), pos, state), PRESSURE_TRAPDOOR.get()));
        SHUTTER_BE = CollectionRegistries.BLOCK_ENTITIES.register("shutter", key ->
            BlockEntityTypeCompat.create((pos, state) -> new DoorAnimBlockEntity(SHUTTER_BE.get(), pos, state), SHUTTER.get()));
        // From here on, each type has its own block-entity class instead of the shared door
        // animation class.
        HOLO_PROJECTOR_BE = CollectionRegistries.BLOCK_ENTITIES.register("holo_projector", key ->
            BlockEntityTypeCompat.create((pos, state) -> new HoloProjectorBlockEntity(HOLO_PROJECTOR_BE.get(), pos, state), HOLO_PROJECTOR.get()));
        HOLO_SIGN_BE = CollectionRegistries.BLOCK_ENTITIES.register("holo_sign", key ->
            BlockEntityTypeCompat.create((pos, state) -> new HoloSignBlockEntity(HOLO_SIGN_BE.get(), pos, state), HOLO_SIGN.get()));
        WORLD_GLOBE_BE = CollectionRegistries.BLOCK_ENTITIES.register("world_globe", key ->
            BlockEntityTypeCompat.create((pos, state) -> new WorldGlobeBlockEntity(WORLD_GLOBE_BE.get(), pos, state), WORLD_GLOBE.get()));
        HOLO_TABLE_BE = CollectionRegistries.BLOCK_ENTITIES.register("holo_table", key ->
            BlockEntityTypeCompat.create((pos, state) -> new HoloTableBlockEntity(HOLO_TABLE_BE.get(), pos, state), HOLO_TABLE.get()));
        WALL_SCREEN_BE = CollectionRegistries.BLOCK_ENTITIES.register("wall_screen", key ->
            BlockEntityTypeCompat.create((pos, state) -> new WallScreenBlockEntity(WALL_SCREEN_BE.get(), pos, state), WALL_SCREEN.get()));
    }

    /**
     * Starts from a fresh Properties.of(), sets the block id first, then applies the mutator; for
     * example metal(key) yields setId(key) followed by the metal colour, strength and sound.
     */
    private static BlockBehaviour.Properties props(ResourceKey<Block> key, UnaryOperator<BlockBehaviour.Properties> mutator) {
        return mutator.apply(BlockBehaviour.Properties.of().setId(key));
    }

    private static BlockBehaviour.Properties metal(ResourceKey<Block> key) {
        // Hardness 3.0 and resistance 6.0; requiresCorrectToolForDrops means the block drops
        // nothing unless it is mined with a suitable tool.
        return props(key, p -> p.mapColor(MapColor.METAL).strength(3.0F, 6.0F).requiresCorrectToolForDrops().sound(SoundType.METAL));
    }

    private static BlockBehaviour.Properties door(ResourceKey<Block> key) {
        // Only metal plus noOcclusion, so changes to metal also change every door, the shutter and
        // the other callers of this preset.
        return metal(key).noOcclusion();
    }

    private static BlockBehaviour.Properties fitting(ResourceKey<Block> key) {
        // Weaker than metal (1.0 hardness, 3.0 resistance) and without the correct-tool
        // requirement, so fittings drop when broken by hand.
        return props(key, p -> p.mapColor(MapColor.METAL).strength(1.0F, 3.0F).sound(SoundType.METAL).noOcclusion());
    }

    private static BlockBehaviour.Properties glass(ResourceKey<Block> key) {
        // Copies vanilla glass instead of going through props, so setId is called here directly;
        // the later calls override the copied map colour, strength and sound.
        return BlockBehaviour.Properties.ofFullCopy(Blocks.GLASS).setId(key).mapColor(MapColor.NONE).strength(0.8F).sound(SoundType.GLASS);
    }

    /** Delegates to CollectionRegistries.block. */
    private static RegistryEntry<Block> block(String name, Function<ResourceKey<Block>, Block> factory) {
        // Registration and tracking both happen in CollectionRegistries.block; this returns its
        // handle unchanged.
        return CollectionRegistries.block(name, factory);
    }
}
