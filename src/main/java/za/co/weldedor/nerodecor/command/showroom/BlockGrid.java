package za.co.weldedor.nerodecor.command.showroom;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;

import org.jetbrains.annotations.Nullable;

import za.co.weldedor.nerodecor.chroma.ChromaColor;
import za.co.weldedor.nerodecor.chroma.EffectParams;
import za.co.weldedor.nerodecor.chroma.EffectProgram;
import za.co.weldedor.nerodecor.chroma.EffectType;
import za.co.weldedor.nerodecor.chroma.Scene;
import za.co.weldedor.nerodecor.chroma.ZoneAssignment;
import za.co.weldedor.nerodecor.chroma.server.ChromaNetworks;
import za.co.weldedor.nerodecor.chroma.server.ChromaScenes;
import za.co.weldedor.nerodecor.chroma.server.ChromaVerdict;
import za.co.weldedor.nerodecor.content.DecorColor;
import za.co.weldedor.nerodecor.content.DecorProperties;
import za.co.weldedor.nerodecor.content.block.ChromaHubBlockEntity;
import za.co.weldedor.nerodecor.registry.DecorBlocks;
import za.co.weldedor.nerodecor.registry.RegistrationProvider;

/**
 * Lays out and builds the block grid showroom: every visible
 * {@code nerodecor} block on its own stand, grouped by collection into
 * rows, plus a paint-swatch row and a Chroma demo row.
 *
 * <p>Blocks that belong to no collection land in {@code UNSORTED} and are
 * reported in the build result, so new blocks cannot hide.  The Chroma
 * demo row links its own lights to its hub through
 * {@link ChromaNetworks#linkBox} and starts a scene; every failure there
 * is reported rather than thrown.
 */
public final class BlockGrid {
    private BlockGrid() {}

    /**
     * Offset of the grid origin from the anchor position, on x and z.
     */
    public static final int OFFSET = 3;

    /**
     * Distance between consecutive rows along z.
     */
    public static final int ROW_PITCH = 6;

    /**
     * Height of each row's back wall.
     */
    public static final int WALL_H = 3;

    /**
     * Gap between neighbouring exhibits in a row.
     */
    public static final int GAP = 2;

    /**
     * Column of the first exhibit in a row, after the title sign.
     */
    public static final int FIRST_X = 4;

    /**
     * Height of the covered box above the origin.
     */
    public static final int CLEAR_ABOVE = 8;

    /**
     * Row width at which a collection wraps onto a new line.
     */
    public static final int MAX_ROW = 60;

    /**
     * Distance between the west and the east run of rows.
     */
    public static final int AISLE = 4;

    /**
     * Spacing of the light blocks along a row.
     */
    private static final int LIGHT_EVERY = 4;

    private static final String FLOOR = "minecraft:deepslate_tiles";
    private static final String EXHIBIT_FLOOR = "minecraft:polished_blackstone";
    private static final String EDGE = "minecraft:polished_blackstone_bricks";
    private static final String WALL = "minecraft:polished_deepslate";
    private static final String WALL_CAP = "minecraft:deepslate_tiles";
    private static final String LIGHT = "minecraft:light[level=13]";

    /**
     * Title of the paint swatch row.
     */
    public static final String PAINT_ROW = "PAINT SWATCHES";

    /**
     * Title of the Chroma demo row.
     */
    public static final String CHROMA_DEMO_ROW = "CHROMA DEMO";

    public static final String UNSORTED_ROW = "UNSORTED";

    // ------------------------------------------------------------ collections

    /**
     * The collections, in row order.
     */
    public static final List<String> COLLECTIONS = List.of(
            "ORIGINAL HULL PANEL GLASS",
            "LUMINOUS",
            "CHROMA LIGHTS",
            "BULKHEAD",
            "HOLO",
            "COMMAND",
            "LAB AND HABITAT",
            "GANTRY",
            "CONDUITS",
            "SEVEN WORLDS",
            "ANCIENTS",
            "GREEBLES",
            "CHROMA CORE");

    /**
     * Explicit membership for every block that is not matched by a name
     * prefix.  Anything missing here lands in {@link #UNSORTED_ROW} and
     * gets reported.
     */
    private static final Map<String, String> MEMBERS = new LinkedHashMap<>();

    private static void members(String collection, String... ids) {
        for (String id : ids) {
            MEMBERS.put(id, collection);
        }
    }

    static {
        members("LUMINOUS",
                "circuit_plating", "circuit_plating_slab", "holo_grid_floor", "holo_grid_floor_slab",
                "starfield_panel", "data_stream_panel", "aurora_glass", "lumen_panel", "lumen_panel_slab",
                "void_rift", "crystal_lattice", "capacitor_bank", "xeno_bloom", "ion_vent",
                "plasma_conduit", "starsteel_pillar", "fusion_lamp");
        members("CHROMA LIGHTS",
                "light_strip", "edge_trim", "floor_tile", "floor_tile_slab", "step_light",
                "ceiling_coffer", "light_pillar", "neon_tube", "light_pane", "sconce_bar",
                "halo_ring", "cage_lamp");
        members("BULKHEAD",
                "sliding_door", "iris_hatch", "blast_door", "pressure_trapdoor", "airlock_frame",
                "door_status_light", "access_pad", "viewport_frame", "porthole", "canopy_glass",
                "shutter", "smart_glass");
        members("HOLO",
                "holo_projector", "holo_sign", "arrow_sign", "world_globe", "holo_table",
                "holo_curtain", "holo_plinth", "ticker_strip");
        members("COMMAND",
                "command_console", "wall_screen", "keyboard_shelf", "operator_chair", "server_rack",
                "drive_rack", "patch_panel", "blinkenlight_panel");
        members("LAB AND HABITAT",
                "lab_bench", "fume_hood", "specimen_tank", "sample_fridge", "lab_stool",
                "crew_bunk", "locker", "planter");
        members("GANTRY",
                "catwalk", "catwalk_stairs", "railing", "gantry_ladder", "floor_grate",
                "floor_grate_slab", "strut", "truss_beam");
        members("CONDUITS",
                "decor_pipe", "pipe_valve", "pipe_gauge", "cable_tray", "hanging_cables",
                "duct", "duct_fan", "coolant_tube", "beam_emitter_prop");
        members("ANCIENTS",
                "glyph_block", "ancient_brick", "cracked_ancient_brick", "ancient_pillar",
                "dormant_core", "glyph_strip", "arch_lintel");
        members("GREEBLES",
                "louvre_vent", "maintenance_panel", "hazard_stripe", "deck_sign", "warning_placard",
                "rivet_plate", "pipe_bracket", "floor_arrow");
        members("CHROMA CORE", "chroma_hub", "chroma_cube");
    }

    /**
     * Path prefixes of the SEVEN WORLDS collection.
     */
    private static final String[] WORLD_PREFIXES = {
            "station_", "luna_", "mars_", "cindara_", "glacira_", "greenxertz_", "nyxara_"};

    /**
     * @return the collection {@code nerodecor:<path>} belongs to, or
     *     {@code null} when it is unknown to the grid (shown as UNSORTED)
     */
    @Nullable
    public static String collectionOf(String path) {
        // Explicit membership is checked first, so a listed id wins over any prefix rule below.
        String listed = MEMBERS.get(path);
        if (listed != null) {
            return listed;
        }
        // These prefixes must agree with the prefix branch in exhibit. Otherwise a block would be
        // grouped by one rule and drawn by another.
        if (path.startsWith("hull_") || path.startsWith("panel_") || path.startsWith("glass_")) {
            return "ORIGINAL HULL PANEL GLASS";
        }
        for (String prefix : WORLD_PREFIXES) {
            if (path.startsWith(prefix)) {
                return "SEVEN WORLDS";
            }
        }
        return null;
    }

    // ------------------------------------------------------------- collection

    /**
     * The {@code nerodecor:} blocks the grid shows: every registered block
     * in the namespace, minus the shims listed in
     * {@link DecorBlocks#NEON_SHIMS}.
     */
    public static List<String> visibleBlocks() {
        // Shims are matched by path only. This works because the registry loop below already keeps
        // only the nerodecor namespace.
        Set<String> hidden = new LinkedHashSet<>();
        for (RegistrationProvider.RegistryEntry<Block> shim : DecorBlocks.NEON_SHIMS) {
            hidden.add(shim.id().getPath());
        }
        List<String> out = new ArrayList<>();
        // The result follows the registry's iteration order. That order decides the stand order
        // inside each collection.
        for (Block block : BuiltInRegistries.BLOCK) {
            Identifier id = BuiltInRegistries.BLOCK.getKey(block);
            if ("nerodecor".equals(id.getNamespace()) && !hidden.contains(id.getPath())) {
                out.add(id.getPath());
            }
        }
        return out;
    }

    // ------------------------------------------------------------ exhibits

    /**
     * One placement: a block spec at an offset within its exhibit.
     */
    record Cell(int dx, int dy, String spec) {}

    /**
     * What a stand draws: its cells plus its footprint width (the widest
     * cell column plus one).
     */
    public record Exhibit(List<Cell> cells, int width) {
        static Exhibit of(Cell... cells) {
            // Width starts at 1, so an exhibit whose cells all sit at dx 0 is still one column
            // wide. Cells at negative dx would not widen it.
            int w = 1;
            for (Cell c : cells) {
                w = Math.max(w, c.dx() + 1);
            }
            return new Exhibit(List.of(cells), w);
        }
    }

    private static Exhibit one(String spec) {
        return Exhibit.of(new Cell(0, 0, spec));
    }

    private static Exhibit at(int dy, String spec) {
        return Exhibit.of(new Cell(0, dy, spec));
    }

    private static Exhibit run(int dy, String spec) {
        return Exhibit.of(new Cell(0, dy, spec), new Cell(1, dy, spec), new Cell(2, dy, spec));
    }

    private static Exhibit panel(String spec) {
        return Exhibit.of(new Cell(0, 0, spec), new Cell(1, 0, spec), new Cell(2, 0, spec),
                new Cell(0, 1, spec), new Cell(1, 1, spec), new Cell(2, 1, spec));
    }

    private static Exhibit column(int height, String spec) {
        Cell[] cells = new Cell[height];
        for (int y = 0; y < height; y++) {
            cells[y] = new Cell(0, y, spec);
        }
        return Exhibit.of(cells);
    }

    private static Exhibit row(int dy, String... specs) {
        Cell[] cells = new Cell[specs.length];
        for (int i = 0; i < specs.length; i++) {
            cells[i] = new Cell(i, dy, specs[i]);
        }
        return Exhibit.of(cells);
    }

    /**
     * The stand layout for one block.  Prefix families are positional;
     * named blocks carry the states they are shown in.  Anything unlisted
     * is a single block on the floor.
     */
    public static Exhibit exhibit(String path) {
        // Wall and pane variants are drawn as a 3-wide run. Stairs face north. Every other block
        // in these families is a single block.
        if (path.startsWith("hull_") || path.startsWith("panel_") || path.startsWith("glass_")) {
            if (path.endsWith("_wall") || path.endsWith("_pane")) {
                return run(0, path);
            }
            return path.endsWith("_stairs") ? one(path + "[facing=north]") : one(path);
        }
        return switch (path) {
            // LUMINOUS.
            case "circuit_plating", "starfield_panel", "data_stream_panel", "aurora_glass", "lumen_panel" ->
                panel(path);
            case "holo_grid_floor" -> run(0, path);
            case "plasma_conduit", "starsteel_pillar" -> column(3, path + "[axis=y]");
            case "fusion_lamp" -> Exhibit.of(new Cell(0, 0, "minecraft:redstone_block"),
                    new Cell(0, 1, "fusion_lamp[lit=true]"));
            // CHROMA LIGHTS.
            case "light_strip" -> run(2, "light_strip[face=north,axis=x]");
            case "edge_trim" -> run(0, "edge_trim[facing=south,half=bottom]");
            case "floor_tile", "light_pane" -> run(0, path);
            case "step_light" -> one("step_light[facing=south]");
            // The wall blocks at dy 3 sit above the coffers at dy 2.
            case "ceiling_coffer" -> Exhibit.of(
                    new Cell(0, 3, WALL), new Cell(1, 3, WALL), new Cell(2, 3, WALL),
                    new Cell(0, 2, path), new Cell(1, 2, path), new Cell(2, 2, path));
            case "light_pillar" -> column(3, "light_pillar[axis=y]");
            case "neon_tube" -> run(1, "neon_tube[face=north,axis=x]");
            case "sconce_bar" -> at(1, "sconce_bar[facing=south,vertical=true]");
            case "cage_lamp" -> at(2, "cage_lamp[face=north]");
            // BULKHEAD.
            case "sliding_door" -> row(0, "!sliding_door[facing=south,hinge=left]", "!sliding_door[facing=south,hinge=right]");
            case "iris_hatch" -> at(1, "iris_hatch[face=north]");
            // The cell sits at dx 1 and an air cell is reserved at dx 2. Together they give the
            // door a 3-column footprint while only one real block is placed. The leading "!" is
            // passed through to the builder unchanged.
            case "blast_door" -> Exhibit.of(new Cell(1, 0, "!blast_door[facing=south,part=7]"), new Cell(2, 0, "minecraft:air"));
            case "pressure_trapdoor" -> one("pressure_trapdoor[facing=south,half=bottom]");
            case "airlock_frame", "viewport_frame", "smart_glass" -> panel(path);
            case "door_status_light" -> at(2, "door_status_light[face=north]");
            case "access_pad" -> at(1, "access_pad[face=north]");
            case "porthole" -> at(1, "porthole[axis=z]");
            case "canopy_glass" -> run(0, "canopy_glass[facing=south,half=bottom]");
            case "shutter" -> run(1, "shutter[axis=x]");
            // HOLO.
            case "holo_projector" -> one("holo_projector[face=down]");
            case "holo_sign" -> at(1, "holo_sign[facing=south]");
            case "arrow_sign" -> at(1, "arrow_sign[facing=south,direction=right]");
            case "world_globe" -> row(0,
                    "world_globe[world=station]", "world_globe[world=luna]",
                    "world_globe[world=mars]", "world_globe[world=cindara]",
                    "world_globe[world=glacira]", "world_globe[world=greenxertz]",
                    "world_globe[world=nyxara]");
            case "holo_curtain" -> Exhibit.of(
                    new Cell(0, 0, "holo_curtain[axis=x]"), new Cell(1, 0, "holo_curtain[axis=x]"), new Cell(2, 0, "holo_curtain[axis=x]"),
                    new Cell(0, 1, "holo_curtain[axis=x]"), new Cell(1, 1, "holo_curtain[axis=x]"), new Cell(2, 1, "holo_curtain[axis=x]"));
            case "ticker_strip" -> run(2, "ticker_strip[face=north,axis=x]");
            // COMMAND.
            case "command_console" -> run(0, "command_console[facing=south]");
            case "wall_screen" -> panel("wall_screen[facing=south]");
            case "keyboard_shelf" -> at(1, "keyboard_shelf[facing=south]");
            case "operator_chair" -> one("operator_chair[facing=south]");
            case "server_rack", "drive_rack" -> column(2, path + "[facing=south]");
            case "patch_panel" -> run(1, "patch_panel[facing=south]");
            // LAB AND HABITAT.
            case "lab_bench" -> run(0, "lab_bench[axis=x]");
            case "fume_hood", "sample_fridge" -> one(path + "[facing=south]");
            case "specimen_tank" -> column(2, path);
            // The air cell only widens the footprint to 2 columns. It is skipped when the grid is
            // built.
            case "crew_bunk" -> Exhibit.of(new Cell(0, 0, "!crew_bunk[facing=east]"), new Cell(1, 0, "minecraft:air"));
            case "locker" -> run(0, "locker[facing=south]");
            case "planter" -> row(0, "planter[axis=x,plant=0]", "planter[axis=x,plant=1]", "planter[axis=x,plant=2]");
            // GANTRY.
            case "catwalk", "railing", "floor_grate" -> run(0, path);
            case "catwalk_stairs" -> one("catwalk_stairs[facing=north]");
            case "gantry_ladder" -> column(3, "gantry_ladder[facing=south]");
            case "strut" -> column(3, "strut[axis=y]");
            case "truss_beam" -> run(0, "truss_beam[axis=x]");
            // CONDUITS.
            case "decor_pipe" -> run(1, path);
            // The valve or gauge sits between two plain pipes, so the exhibit is 3 wide.
            case "pipe_valve", "pipe_gauge" -> row(1, "decor_pipe", path + "[axis=x]", "decor_pipe");
            case "cable_tray" -> run(2, "cable_tray[face=north,axis=x]");
            // The WALL block at dy 3 sits on top of the cable column.
            case "hanging_cables" -> Exhibit.of(new Cell(0, 3, WALL), new Cell(0, 2, path),
                    new Cell(0, 1, path), new Cell(0, 0, path));
            case "duct" -> run(1, "duct[axis=x]");
            case "duct_fan" -> at(1, "duct_fan[facing=south]");
            case "coolant_tube" -> run(0, path);
            case "beam_emitter_prop" -> one("beam_emitter_prop[facing=up]");
            // SEVEN WORLDS.
            case "station_plating", "glacira_bubble_ice" -> panel(path);
            case "luna_mare_column" -> column(3, "luna_mare_column[axis=y]");
            case "glacira_cryo_fin" -> column(3, "glacira_cryo_fin[axis=y]");
            case "mars_dust_drift_tile" -> one("mars_dust_drift_tile[facing=north]");
            // ANCIENTS.
            case "glyph_block" -> Exhibit.of(new Cell(0, 0, "glyph_block[glyph=0]"), new Cell(1, 0, "glyph_block[glyph=1]"),
                    new Cell(2, 0, "glyph_block[glyph=2]"), new Cell(0, 1, "glyph_block[glyph=3]"),
                    new Cell(1, 1, "glyph_block[glyph=4]"), new Cell(2, 1, "glyph_block[glyph=5]"));
            case "ancient_pillar" -> column(3, "ancient_pillar[axis=y]");
            case "dormant_core" -> one("dormant_core[powered=true]");
            case "glyph_strip" -> run(1, "glyph_strip[face=north,axis=x]");
            case "arch_lintel" -> Exhibit.of(
                    new Cell(0, 0, "ancient_pillar[axis=y]"), new Cell(0, 1, "ancient_pillar[axis=y]"),
                    new Cell(2, 0, "ancient_pillar[axis=y]"), new Cell(2, 1, "ancient_pillar[axis=y]"),
                    new Cell(0, 2, "arch_lintel[facing=south]"), new Cell(1, 2, "arch_lintel[facing=south]"),
                    new Cell(2, 2, "arch_lintel[facing=south]"));
            // GREEBLES.
            case "louvre_vent", "maintenance_panel" -> at(1, path + "[face=north]");
            case "hazard_stripe" -> run(0, "hazard_stripe[face=down,axis=x]");
            case "deck_sign" -> row(1, "deck_sign[face=north,number=1]", "deck_sign[face=north,number=2]", "deck_sign[face=north,number=3]");
            case "warning_placard" -> row(1, "warning_placard[face=north,symbol=caution]", "warning_placard[face=north,symbol=radiation]", "warning_placard[face=north,symbol=voltage]");
            case "rivet_plate" -> run(1, "rivet_plate[face=north]");
            case "pipe_bracket" -> at(1, "pipe_bracket[face=north,axis=x]");
            case "floor_arrow" -> one("floor_arrow[facing=north]");
            // CHROMA CORE.
            case "chroma_cube" -> panel(path);
            // Everything else: a single block on the floor.
            default -> one(path);
        };
    }

    // ------------------------------------------------------------ geometry

    /**
     * One placed exhibit: its block, and the column it stands at within
     * its row.
     */
    public record Placed(String id, Exhibit exhibit, int x) {}

    /**
     * One row of the grid: its title, its stands, its position relative to
     * the grid origin and its width.
     */
    public record Row(String title, List<Placed> exhibits, int x0, int z, int width) {
        /**
         * The stand line: one step south of the back wall.
         */
        public int exhibitZ() {
            return z + 1;
        }
    }

    /**
     * The whole showroom's geometry.
     */
    public record Layout(List<Row> rows, int width, int depth, List<String> unsorted) {
        /**
         * The row with the given title, or {@code null}.
         */
        @Nullable
        public Row row(String title) {
            for (Row r : rows) {
                if (r.title().equals(title)) {
                    return r;
                }
            }
            return null;
        }
    }

    /**
     * Lays out every row.  Collections that overflow {@link #MAX_ROW} wrap
     * into continuation lines; the lines are split into a west and an east
     * run.
     */
    public static Layout layout() {
        Map<String, List<String>> byCollection = new LinkedHashMap<>();
        for (String c : COLLECTIONS) {
            byCollection.put(c, new ArrayList<>());
        }
        List<String> unsorted = new ArrayList<>();
        for (String path : visibleBlocks()) {
            String c = collectionOf(path);
            if (c == null) {
                unsorted.add(path);
            } else {
                // Every name in COLLECTIONS has a list, so the get call cannot return null for a
                // collection returned by collectionOf. A collection name added to MEMBERS but not
                // to COLLECTIONS would break here.
                byCollection.get(c).add(path);
            }
        }
        // UNSORTED only gets a row when something is actually unsorted. Because it is added last,
        // it follows every named collection.
        if (!unsorted.isEmpty()) {
            byCollection.put(UNSORTED_ROW, unsorted);
        }

        List<Row> lines = new ArrayList<>();
        for (Map.Entry<String, List<String>> e : byCollection.entrySet()) {
            lines.addAll(lines(e.getKey(), e.getValue()));
        }
        // The paint row closes the west run.
        int west = (lines.size() + 1) / 2;
        // The width is the title margin, one column per colour and 2 more. This matches how the
        // build step places the swatches, at FIRST_X + k.
        lines.add(west, new Row(PAINT_ROW, List.of(), 0, 0, FIRST_X + DecorColor.values().length + 2));
        // This must follow the insert. Without it the paint row would count as the first east line
        // and land at z = 0 of the east run.
        west++;
        // The Chroma demo closes the east run.
        lines.add(new Row(CHROMA_DEMO_ROW, List.of(), 0, 0, FIRST_X + CHROMA_DEMO_WIDTH + 2));

        int westWidth = 0;
        for (int i = 0; i < west; i++) {
            westWidth = Math.max(westWidth, lines.get(i).width());
        }
        // The east run starts after the widest west line plus the aisle. A wider west row
        // therefore shifts the whole east run.
        int eastX = westWidth + AISLE;
        int eastWidth = 0;
        List<Row> rows = new ArrayList<>();
        for (int i = 0; i < lines.size(); i++) {
            Row line = lines.get(i);
            boolean inWest = i < west;
            int x0 = inWest ? 0 : eastX;
            int z = (inWest ? i : i - west) * ROW_PITCH;
            if (!inWest) {
                eastWidth = Math.max(eastWidth, line.width());
            }
            rows.add(new Row(line.title(), line.exhibits(), x0, z, line.width()));
        }
        // Depth is taken from the longer run. Example: 7 lines with a west run of 4 give max(4, 3)
        // * 6 + 1 = 25 blocks along z. The extra 1 leaves room for the stand line of the last row,
        // which sits one step south of its wall.
        int depth = Math.max(west, lines.size() - west) * ROW_PITCH + 1;
        return new Layout(List.copyOf(rows), eastX + eastWidth + 1, depth, List.copyOf(unsorted));
    }

    /**
     * One collection into its lines, wrapping at {@link #MAX_ROW};
     * continuation lines get their number appended to the title.
     */
    private static List<Row> lines(String title, List<String> ids) {
        List<Row> out = new ArrayList<>();
        List<Placed> placed = new ArrayList<>();
        int x = FIRST_X;
        for (String id : ids) {
            Exhibit ex = exhibit(id);
            // A line only wraps once it already holds at least one exhibit. A single exhibit wider
            // than MAX_ROW still gets a line of its own and does not loop forever.
            if (!placed.isEmpty() && x + ex.width() > MAX_ROW) {
                out.add(new Row(out.isEmpty() ? title : title + " " + (out.size() + 1), List.copyOf(placed), 0, 0,
                        x - GAP + 2));
                placed.clear();
                x = FIRST_X;
            }
            placed.add(new Placed(id, ex, x));
            x += ex.width() + GAP;
        }
        // The first line keeps the bare title. Later lines get their 1-based number, for example
        // "LUMINOUS 2". An empty collection still yields one line, with width FIRST_X + 2.
        out.add(new Row(out.isEmpty() ? title : title + " " + (out.size() + 1), List.copyOf(placed), 0, 0,
                (placed.isEmpty() ? FIRST_X : x - GAP) + 2));
        return out;
    }

    // ------------------------------------------------------------ placement

    /**
     * The grid origin for an anchor position, shifted by {@link #OFFSET}.
     */
    public static BlockPos originFor(BlockPos at) {
        return at.offset(OFFSET, 0, OFFSET);
    }

    /**
     * The lowest corner of the covered box: the floor layer.
     */
    public static BlockPos min(BlockPos origin) {
        // The box starts one layer below the origin, so that it includes the floor.
        return origin.below();
    }

    /**
     * The top corner of the covered box, {@link #CLEAR_ABOVE} above the
     * origin.
     */
    public static BlockPos max(BlockPos origin, Layout layout) {
        return origin.offset(layout.width() - 1, CLEAR_ABOVE, layout.depth() - 1);
    }

    /**
     * @return whether both corners of the covered box are within the
     *     level's build height
     */
    public static boolean fits(ServerLevel level, BlockPos origin, Layout layout) {
        // Only the y range is checked, using the two corners. Horizontal extent is not tested.
        return !level.isOutsideBuildHeight(min(origin)) && !level.isOutsideBuildHeight(max(origin, layout));
    }

    /**
     * @param placed cells that received their block
     * @param shown  every catalogue path with a stand
     * @param errors unsorted blocks and placement problems
     * @param notes informational build notes
     */
    public record Result(
            int placed,
            Set<String> shown,
            List<String> errors,
            List<String> notes,
            BlockPos min,
            BlockPos max) {}

    /**
     * Clears the covered box and builds the grid: floor, row walls and
     * lights, title signs, exhibits, the paint row and the Chroma demo.
     */
    public static Result build(ServerLevel level, BlockPos origin, @Nullable ServerPlayer owner) {
        Layout layout = layout();
        List<String> errors = new ArrayList<>();
        List<String> notes = new ArrayList<>();
        for (String id : layout.unsorted()) {
            errors.add("block nerodecor:" + id
                    + " belongs to no collection (add it to BlockGrid; shown in the " + UNSORTED_ROW + " row meanwhile)");
        }

        Showroom.clearBox(level, min(origin), max(origin, layout));

        Showroom.Builder b = new Showroom.Builder(level, Showroom.index(), errors);
        int w = layout.width();
        int d = layout.depth();

        for (int x = 0; x < w; x++) {
            for (int z = 0; z < d; z++) {
                // The outermost ring of the floor uses the edge block, and everything inside it
                // uses the plain floor.
                boolean edge = x == 0 || z == 0 || x == w - 1 || z == d - 1;
                b.put(origin.offset(x, -1, z), edge ? EDGE : FLOOR, "floor");
            }
        }

        Set<String> shown = new LinkedHashSet<>();
        List<BlockPos> signs = new ArrayList<>();
        List<String[]> signText = new ArrayList<>();
        for (Row row : layout.rows()) {
            // Row x0 is added here, and row z and the exhibit z are added per block. Every row
            // position therefore stays relative to the single grid origin.
            BlockPos at = origin.offset(row.x0(), 0, 0);
            // Walls, stand floor and lights skip the first and last column of the row width. That
            // leaves the margins open.
            for (int x = 1; x < row.width() - 1; x++) {
                for (int y = 0; y < WALL_H; y++) {
                    b.put(at.offset(x, y, row.z()), y == WALL_H - 1 ? WALL_CAP : WALL, row.title());
                }
                b.put(at.offset(x, -1, row.exhibitZ()), EXHIBIT_FLOOR, row.title());
                // With LIGHT_EVERY 4, lights fall at x = 2, 6, 10 and so on. They hang at the
                // wall's top height, 3 steps south of the wall line.
                if (x % LIGHT_EVERY == 2) {
                    b.put(at.offset(x, WALL_H, row.z() + 3), LIGHT, row.title());
                }
            }
            // The title sign on a plinth at the head of the row.
            b.put(at.offset(1, 0, row.exhibitZ()), "holo_plinth", row.title());
            b.put(at.offset(1, 1, row.exhibitZ()), "holo_sign[facing=south]", row.title());
            signs.add(at.offset(1, 1, row.exhibitZ()));
            signText.add(new String[] {row.title(), subtitle(row)});
            for (Placed p : row.exhibits()) {
                for (Cell c : p.exhibit().cells()) {
                    BlockPos pos = at.offset(p.x() + c.dx(), c.dy(), row.exhibitZ());
                    // Air cells are footprint placeholders, so nothing is put for them.
                    if ("minecraft:air".equals(c.spec())) {
                        continue; // reserved clearance, not a block
                    }
                    b.put(pos, c.spec(), row.title() + " " + p.id());
                    // Any holo_sign exhibit cell also gets placeholder text once the blocks are
                    // placed.
                    if (c.spec().startsWith("holo_sign")) {
                        signs.add(pos);
                        signText.add(new String[] {"HOLO SIGN", "edit me"});
                    }
                }
                // An id counts as shown even if some of its cells failed to place. Failures are
                // reported separately through errors.
                shown.add(p.id());
            }
        }

        // Paint row: hull_nero_alloy in every DecorColor.
        Row paint = layout.row(PAINT_ROW);
        DecorColor[] colours = DecorColor.values();
        Block swatch = Showroom.index().get("nerodecor:hull_nero_alloy");
        // The swatch is placed only when the block exists and has the colour property. Otherwise
        // setValue would fail, so an error is recorded instead.
        if (paint != null && swatch != null && swatch.defaultBlockState().hasProperty(DecorProperties.COLOR)) {
            for (int k = 0; k < colours.length; k++) {
                b.put(origin.offset(paint.x0() + FIRST_X + k, 0, paint.exhibitZ()),
                        swatch.defaultBlockState().setValue(DecorProperties.COLOR, colours[k]));
            }
        } else {
            errors.add("paint row: hull_nero_alloy is missing or not paintable");
        }

        Row demo = layout.row(CHROMA_DEMO_ROW);
        if (demo != null) {
            for (String[] cell : DEMO) {
                // The demo cells hold numbers as strings, and they are parsed back here for each
                // placement.
                int x = Integer.parseInt(cell[0]);
                int y = Integer.parseInt(cell[1]);
                b.put(origin.offset(demo.x0() + FIRST_X + x, y, demo.exhibitZ()), cell[2], CHROMA_DEMO_ROW);
            }
        }

        // Resolving and deferred placement must finish before the sign text is written and before
        // the demo is linked. Both depend on the blocks and block entities being present.
        b.resolveAll();
        b.placeDeferred(owner);
        // Sign texts are written once every block is in place.
        for (int i = 0; i < signs.size(); i++) {
            Showroom.sign(level, signs.get(i), signText.get(i)[0], signText.get(i)[1], errors);
        }

        // Linking runs after placement, because the hub block entity must already exist at the hub
        // position.
        if (demo != null) {
            playDemo(level, origin, demo, owner, errors, notes);
        }
        return new Result(b.placed(), Set.copyOf(shown), List.copyOf(errors), List.copyOf(notes), min(origin), max(origin, layout));
    }

    /**
     * The title-sign subtitle: the block count for collections, a fixed
     * line for the paint and demo rows.
     */
    private static String subtitle(Row row) {
        if (PAINT_ROW.equals(row.title())) {
            return DecorColor.values().length + " colours";
        }
        if (CHROMA_DEMO_ROW.equals(row.title())) {
            return "hub + linked lights";
        }
        return row.exhibits().size() + " blocks";
    }

    /**
     * Clears the grid's covered box back to air.
     */
    public static Showroom.Cleared clear(ServerLevel level, BlockPos origin) {
        // The layout is recomputed here. If the registered blocks changed since the build, the
        // cleared box may differ from the one that was built.
        return Showroom.clearBox(level, min(origin), max(origin, layout()));
    }

    // ------------------------------------------------------------- demo

    /**
     * Width of the demo row's cells.
     */
    private static final int CHROMA_DEMO_WIDTH = 23;

    /**
     * This is built once when the class loads. It is declared after CHROMA_DEMO_WIDTH, which it
     * does not use.
     */
    private static final List<String[]> DEMO = demoCells();

    /**
     * The demo row as {@code {dx, dy, spec}} cells, relative to the row's
     * first exhibit column ({@link #FIRST_X}).
     */
    private static List<String[]> demoCells() {
        List<String[]> cells = new ArrayList<>();
        // The hub.
        cells.add(new String[] {"0", "0", "!chroma_hub"});
        // A line of cubes.
        for (int x = 3; x <= 7; x++) {
            cells.add(new String[] {String.valueOf(x), "0", "chroma_cube"});
        }
        // A light pillar column.
        for (int y = 0; y < 3; y++) {
            cells.add(new String[] {"10", String.valueOf(y), "light_pillar[axis=y]"});
        }
        // A light strip above a line of neon tubes.
        for (int x = 13; x <= 17; x++) {
            cells.add(new String[] {String.valueOf(x), "2", "light_strip[face=north,axis=x]"});
            cells.add(new String[] {String.valueOf(x), "0", "neon_tube[face=down,axis=x]"});
        }
        // A 3x3 wall of cubes.
        for (int x = 20; x <= 22; x++) {
            for (int y = 0; y < 3; y++) {
                cells.add(new String[] {String.valueOf(x), String.valueOf(y), "chroma_cube"});
            }
        }
        return cells;
    }

    /**
     * Links the demo lights to the hub and starts a wave scene on it.
     * Failures are reported in {@code errors} or {@code notes}, never
     * thrown.
     */
    private static void playDemo(
            ServerLevel level,
            BlockPos origin,
            Row demo,
            @Nullable ServerPlayer owner,
            List<String> errors,
            List<String> notes) {
        BlockPos hub = origin.offset(demo.x0() + FIRST_X, 0, demo.exhibitZ());
        // A network id of 0 means there is no hub or no network. It is treated the same as having
        // no owner.
        long id = level.getBlockEntity(hub) instanceof ChromaHubBlockEntity h ? h.networkId() : 0;
        // Without a player or a network the demo stays as static blocks. This is recorded as a
        // note, not an error.
        if (owner == null || id == 0) {
            notes.add("chroma demo: the hub has no network (no player, Chroma disabled, or the hub cap is"
                    + " reached); lights are static");
            return;
        }
        // The link box spans the demo width and 3 layers (dy 0 to 2) on the stand line. That
        // covers every cell from demoCells.
        ChromaNetworks.Selection selection = ChromaNetworks.linkBox(
                level,
                owner,
                id,
                origin.offset(demo.x0() + FIRST_X, 0, demo.exhibitZ()),
                origin.offset(demo.x0() + FIRST_X + CHROMA_DEMO_WIDTH - 1, 2, demo.exhibitZ()));
        // A verdict that is OK but linked nothing is also treated as a failure.
        if (!selection.verdict().isOk() || selection.linked() == 0) {
            errors.add("chroma demo: linking failed: " + selection.verdict());
            return;
        }
        Scene scene = new Scene(
                "Grid demo",
                List.of(new ZoneAssignment(
                        0,
                        0,
                        new EffectProgram(
                                EffectType.AXIS_WAVE,
                                EffectParams.builder()
                                        .primary(ChromaColor.of(34, 232, 255))
                                        .secondary(ChromaColor.of(138, 92, 255))
                                        .axis(0)
                                        .wavelength(16)
                                        .periodTicks(200)
                                        .build()))));
        // The scene goes into zone 0 of the hub's network, owned by the player and stamped with
        // the current game time.
        ChromaVerdict verdict =
                ChromaScenes.save(ChromaNetworks.store(level), id, owner.getUUID(), 0, scene, true, level.getGameTime());
        if (!verdict.isOk()) {
            errors.add("chroma demo: starting the scene failed: " + verdict);
        }
    }
}
