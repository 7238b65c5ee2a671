package za.co.weldedor.nerodecor.command.showroom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

import org.jetbrains.annotations.Nullable;

import za.co.weldedor.nerodecor.chroma.server.ChromaNetworks;
import za.co.weldedor.nerodecor.content.block.ChromaHubBlockEntity;
import za.co.weldedor.nerodecor.content.block.bulkhead.AnimatedDoorBlock;
import za.co.weldedor.nerodecor.content.block.holo.HoloSignBlockEntity;

/**
 * The demo gallery: one authored bay per {@link ShowroomScene}, side by side in
 * one hall behind a shared corridor.
 *
 * <p>Each bay is an 11-wide, 6-high, 9-deep room authored as layered ASCII plans
 * plus a legend. Points are bay-local: <code>x</code> 0..10 west to east,
 * <code>y</code> 0..5 floor to ceiling, <code>z</code> 0..8 from the corridor to
 * the back wall. A layer is one horizontal plan of that box; layer y=-1 replaces
 * the floor under the room. Each row is an 11-character string, one cell per
 * <code>x</code>:
 * <pre>{@code
 *   NVV.NVV.NVN    <- layer y=3, z=0 (front)
 *   .N.N.N.N.N.    <- layer y=3, z=1
 * }</pre>
 * A cell is either <code>.</code> (or a space) or a key defined in the same bay's
 * legend, whose value is the block to place there &mdash; either a block id
 * (<code>quartz_pillar</code>) or a full state (<code>slime[axis=y]</code>,
 * <code>splitflap_ram[facing=east]</code>). Unknown blocks and unknown keys are
 * collected as errors, never thrown: an authored room that fails to build tells you
 * where, and the rest of the gallery still appears.
 *
 * <ul>
 *   <li><b>Walls are not spelled out.</b> The shell is built from the scene's floor,
 *       back and ceiling blocks, and the side walls are the Nero alloy hull.</li>
 *   <li><b>Sides are linings.</b> {@link ShowroomScene#sides} gives, per height, one
 *       9-character row for the west lining (x=0) and one for the east lining
 *       (x=10), one cell per depth.</li>
 *   <li><b>The label is reserved.</b> The plinth and its sign stand at (0,0,0) and
 *       (0,1,0); no layer or lining may use those cells.</li>
 * </ul>
 *
 * <p>Every plain block is set first, then the whole hall's shapes are corrected in
 * one pass, then deferred ({@code !}-prefixed) blocks are placed with
 * {@code setPlacedBy}, and finally signs and scene hooks run. Anything a plan cannot
 * express goes through the {@link Bay} helper methods in {@link ShowroomScene#hook}.
 */
public final class Showroom {

    /* ---------- geometry --------------------------------------------------- */

    /** Interior bay size, in blocks. */
    public static final int BAY_W = 11;
    /**
     * Depth 9 plus the corridor (3) and the back wall (1) gives DEPTH 13.
     */
    public static final int BAY_D = 9;
    public static final int BAY_H = 6;

    /** Depth of the corridor in front of the bays. */
    public static final int CORRIDOR = 3;

    /** Distance between neighbouring bay origins along the hall. */
    public static final int PITCH = 12;
    /** Depth of the hall, corridor included. */
    public static final int DEPTH = 13;

    /** Height of the cleared box above the origin. */
    public static final int CLEAR_ABOVE = 10;

    /** Offset of the hall origin from the requested position. */
    public static final int OFFSET = 3;

    /** Update clients, skip neighbour shape updates. */
    private static final int PLACE = 18;
    /** As {@link #PLACE}, and without drops. */
    private static final int REMOVE = 50;

    /** The hull the bay side walls are built from. */
    private static final String SIDE_WALL = "hull_nero_alloy";

    /** Corridor floor. */
    private static final String CORRIDOR_FLOOR = "minecraft:polished_deepslate";

    /**
     * Border blocks of the corridor and the strips along the back and both ends of the hall.
     */
    private static final String EDGE_FLOOR = "minecraft:polished_blackstone";

    private Showroom() {
    }

    /* ---------- layout ----------------------------------------------------- */

    public static int width() {
        // Each bay takes PITCH blocks (one wall column plus BAY_W interior), and the extra PITCH -
        // BAY_W closes the last bay's east wall. With 4 scenes: 4 * 12 + 1 = 49 blocks.
        return ShowroomScenes.ALL.size() * PITCH + (PITCH - BAY_W);
    }

    /**
     * The hall starts OFFSET blocks east and south of the requested position, so it never builds
     * on that spot itself.
     */
    public static BlockPos originFor(BlockPos at) {
        return at.offset(OFFSET, 0, OFFSET);
    }

    /**
     * One below the origin, because the floors sit at y = -1.
     */
    public static BlockPos min(BlockPos origin) {
        return origin.below();
    }

    /**
     * Inclusive corner. It covers the full width and depth and CLEAR_ABOVE blocks up, which is
     * higher than a bay's ceiling at BAY_H.
     */
    public static BlockPos max(BlockPos origin) {
        return origin.offset(width() - 1, CLEAR_ABOVE, DEPTH - 1);
    }

    public static BlockPos bayOrigin(BlockPos origin, int index) {
        // The x of 1 leaves room for the first bay's west wall at x = 0. The z of 3 equals
        // CORRIDOR, so bays begin right behind the corridor.
        return origin.offset(1 + index * PITCH, 0, CORRIDOR);
    }

    public static boolean fits(ServerLevel level, BlockPos origin) {
        // Only the two corners are checked, which is enough because every build-height limit is
        // vertical.
        return !level.isOutsideBuildHeight(min(origin)) && !level.isOutsideBuildHeight(max(origin));
    }

    /* ---------- build ------------------------------------------------------ */

    public record Result(int placed, List<String> errors, List<String> notes, BlockPos min, BlockPos max) {
    }

    /**
     * Build the whole hall, sign it, and hand every scene its bay to dress.
     * Returns a report so the command can say what did not make it.
     */
    public static Result build(ServerLevel level, BlockPos origin, @Nullable ServerPlayer owner) {
        // The registry is read once per build and then shared by every parse.
        Map<String, Block> index = index();
        List<String> errors = new ArrayList<>();
        List<String> notes = new ArrayList<>();

        // Clearing first drops the hub networks of any earlier hall at this spot. The clear count
        // is not reported.
        clear(level, origin);

        Builder builder = new Builder(level, index, errors);
        int w = width();

        /* Corridor floor and the entrance sign. */
        for (int x = 0; x < w; x++) {
            for (int z = 0; z < CORRIDOR; z++) {
                // z == 0 is the front edge. The back of the corridor meets the bays, so it takes
                // no edge block.
                boolean edge = x == 0 || x == w - 1 || z == 0;
                builder.put(origin.offset(x, -1, z), edge ? EDGE_FLOOR : CORRIDOR_FLOOR, "corridor");
            }
        }
        builder.put(origin.offset(1, 0, 1), "holo_plinth", "entrance");
        builder.put(origin.offset(1, 1, 1), "holo_sign[facing=north]", "entrance");

        List<Bay> bays = new ArrayList<>();
        for (int i = 0; i < ShowroomScenes.ALL.size(); i++) {
            ShowroomScene scene = ShowroomScenes.ALL.get(i);
            Bay bay = new Bay(level, bayOrigin(origin, i), owner, i, scene, builder, errors, notes);
            bay.shell();
            bay.sides();
            bay.layers();
            bay.label();
            bays.add(bay);

            // Bay i's centre column along the hall: its origin x, then half of BAY_W (5), so 6,
            // 18, 30, ...
            int centre = 1 + i * PITCH + BAY_W / 2;
            builder.put(origin.offset(centre, 0, 1), "floor_arrow[facing=east]", "corridor");
        }

        /* Edge strip along the back of the hall and down both ends. */
        for (int x = 0; x < w; x++) {
            // CORRIDOR + BAY_D is the row under the bays' back walls. Edge floor replaces the hull
            // that shell() laid there.
            builder.put(origin.offset(x, -1, CORRIDOR + BAY_D), EDGE_FLOOR, "edge");
        }
        for (int z = CORRIDOR; z < DEPTH; z++) {
            builder.put(origin.offset(0, -1, z), EDGE_FLOOR, "edge");
            builder.put(origin.offset(w - 1, -1, z), EDGE_FLOOR, "edge");
        }

        /* Shape, deferred items, then signs and what needs the finished room. */
        builder.resolveAll();
        // This must follow resolveAll so that setPlacedBy sees final neighbour shapes. It also
        // runs before any sign or hook reads a block entity.
        builder.placeDeferred(owner);

        // Signs are written only now, after every placement, so no later setBlock can replace the
        // sign's block entity.
        sign(level, origin.offset(1, 1, 1), "NERODECOR SHOWROOM", "/nerodecor gallery clear", errors);

        for (Bay bay : bays) {
            bay.afterPlacement();
        }

        return new Result(builder.placed(), List.copyOf(errors), List.copyOf(notes), min(origin), max(origin));
    }

    /* ---------- clear ------------------------------------------------------ */

    public record Cleared(int blocks, int hubs) {
    }

    /** Remove the hall's box and forget the networks its hubs owned. */
    public static Cleared clear(ServerLevel level, BlockPos origin) {
        // The box runs from one below the origin to CLEAR_ABOVE, so floors and anything sitting on
        // the hall go too.
        return clearBox(level, min(origin), max(origin));
    }

    /*
     * Removes every block in the box and drops the Chroma networks whose hubs stood
     * in it from the network store.
     */
    public static Cleared clearBox(ServerLevel level, BlockPos lo, BlockPos hi) {
        /* Collect the networks first, while the hub block entities still exist. */
        Set<Long> networks = new LinkedHashSet<>();
        // A single mutable position serves both loops. It must not be kept, since p.set changes
        // it.
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int x = lo.getX(); x <= hi.getX(); x++) {
            for (int z = lo.getZ(); z <= hi.getZ(); z++) {
                for (int y = lo.getY(); y <= hi.getY(); y++) {
                    p.set(x, y, z);
                    // An id of 0 means the hub has no network, so there is nothing to forget.
                    if (level.getBlockEntity(p) instanceof ChromaHubBlockEntity hub && hub.networkId() != 0L) {
                        networks.add(hub.networkId());
                    }
                }
            }
        }

        /* Top-down, so an attached block always goes before its support. */
        int removed = 0;
        // REMOVE adds the no-drop flag, so clearing a hall never scatters items.
        BlockState air = Blocks.AIR.defaultBlockState();
        for (int x = lo.getX(); x <= hi.getX(); x++) {
            for (int z = lo.getZ(); z <= hi.getZ(); z++) {
                for (int y = hi.getY(); y >= lo.getY(); y--) {
                    p.set(x, y, z);
                    if (!level.getBlockState(p).isAir()) {
                        level.setBlock(p, air, REMOVE);
                        removed++;
                    }
                }
            }
        }

        int hubs = 0;
        for (long id : networks) {
            // Ids shared by several hubs are collected once, so each network is removed at most
            // once. The count covers only networks actually present.
            if (ChromaNetworks.store(level).remove(id) != null) {
                hubs++;
            }
        }
        return new Cleared(removed, hubs);
    }

    /* ---------- blocks ----------------------------------------------------- */

    /**
     * Every minecraft and nerodecor block, keyed by its full id, read from the
     * registry.
     */
    static Map<String, Block> index() {
        // Keys are always "namespace:path", which matches the ids parse() builds from bare names.
        Map<String, Block> out = new HashMap<>();
        for (Block block : BuiltInRegistries.BLOCK) {
            Identifier id = BuiltInRegistries.BLOCK.getKey(block);
            String ns = id.getNamespace();
            if ("minecraft".equals(ns) || "nerodecor".equals(ns)) {
                out.put(ns + ":" + id.getPath(), block);
            }
        }
        return out;
    }

    /** A parsed spec plus whether it must be placed later with {@code setPlacedBy}. */
    record Spec(BlockState state, boolean asItem) {
    }

    /**
     * Parse {@code <id or !id>[prop=value,...]}, bare ids meaning {@code nerodecor:}.
     * Problems are added to {@code errors} and yield null.
     */
    @Nullable
    static Spec parse(String spec, Map<String, Block> index, List<String> errors, String where) {
        // A leading "!" marks a deferred block and is removed before the id is read, so
        // "!foo[x=y]" still parses its properties.
        String s = spec.trim();
        boolean asItem = s.startsWith("!");
        if (asItem) {
            s = s.substring(1);
        }

        String props = "";
        // Only the first '[' counts, and the spec must end in ']'. Something like "a[b]c" is
        // rejected.
        int bracket = s.indexOf('[');
        if (bracket >= 0) {
            if (!s.endsWith("]")) {
                errors.add(where + ": malformed spec " + spec);
                return null;
            }
            props = s.substring(bracket + 1, s.length() - 1);
            s = s.substring(0, bracket);
        }

        // An id without a colon is taken to be in the nerodecor namespace. Vanilla blocks need the
        // "minecraft:" prefix.
        String id = s.contains(":") ? s : "nerodecor:" + s;
        Block block = index.get(id);
        if (block == null) {
            errors.add(where + ": unknown block " + id);
            return null;
        }

        BlockState state = block.defaultBlockState();
        if (!props.isEmpty()) {
            for (String kv : props.split(",")) {
                // The limit of 2 keeps any further '=' inside the value. An empty pair, as from a
                // trailing comma, counts as malformed.
                String[] parts = kv.split("=", 2);
                if (parts.length != 2) {
                    errors.add(where + ": malformed property " + kv + " in " + spec);
                    return null;
                }
                Property<?> property = block.getStateDefinition().getProperty(parts[0].trim());
                if (property == null) {
                    errors.add(where + ": " + id + " has no property " + parts[0]);
                    return null;
                }
                // The first bad property aborts the whole spec, so no block is placed with a
                // partly applied state.
                BlockState next = with(state, property, parts[1].trim());
                if (next == null) {
                    errors.add(where + ": " + id + " has no value " + parts[1] + " for " + parts[0]);
                    return null;
                }
                state = next;
            }
        }
        return new Spec(state, asItem);
    }

    @Nullable
    private static <T extends Comparable<T>> BlockState with(BlockState state, Property<T> property, String value) {
        return property.getValue(value).map(v -> state.setValue(property, v)).orElse(null);
    }

    static void sign(ServerLevel level, BlockPos pos, String first, String second, List<String> errors) {
        // If the block at pos has no holo sign entity, for example because its placement failed,
        // this is reported instead of thrown.
        if (level.getBlockEntity(pos) instanceof HoloSignBlockEntity sign) {
            sign.setLines(first, second);
        } else {
            errors.add("sign at " + pos.toShortString() + ": no holo sign block entity");
        }
    }

    /* ---------- builder ---------------------------------------------------- */

    /** Accumulates placements, defers the ones that need {@code setPlacedBy}, and counts what lands. */
    static final class Builder {

        private final ServerLevel level;
        private final Map<String, Block> index;
        private final List<String> errors;

        /**
         * Only plain placements are recorded, and these are what resolveAll reshapes. Deferred
         * blocks are never in this list.
         */
        private final List<BlockPos> plain = new ArrayList<>();

        /** {@code asItem} entries, queued as {@code [pos, state, where]}. */
        private final List<Object[]> deferred = new ArrayList<>();

        private int placed;

        Builder(ServerLevel level, Map<String, Block> index, List<String> errors) {
            this.level = level;
            this.index = index;
            this.errors = errors;
        }

        void put(BlockPos pos, String specText, String where) {
            Spec spec = parse(specText, index, errors, where);
            if (spec == null) {
                return;
            }
            if (spec.asItem()) {
                // Stored as Object[] in the order pos, state, where. placeDeferred casts by that
                // order.
                deferred.add(new Object[]{pos.immutable(), spec.state(), where});
                return;
            }
            // PLACE skips neighbour shape updates, so a block keeps its parsed state until
            // resolveAll runs.
            level.setBlock(pos, spec.state(), PLACE);
            plain.add(pos.immutable());
            placed++;
        }

        /**
         * A direct state placement with no spec parsing, so it never adds an error.
         */
        void put(BlockPos pos, BlockState state) {
            level.setBlock(pos, state, PLACE);
            plain.add(pos.immutable());
            placed++;
        }

        int placed() {
            return placed;
        }

        /**
         * Correct the shape of every block the layout set, once, after the whole
         * hall stands.
         */
        void resolveAll() {
            for (BlockPos pos : plain) {
                resolve(pos, "layout");
            }
        }

        void resolve(BlockPos pos, String where) {
            BlockState state = level.getBlockState(pos);
            if (state.isAir()) {
                return;
            }
            /* AIR means the block cannot survive here; report it instead of
             * accepting it silently. */
            BlockState resolved = Block.updateFromNeighbourShapes(state, level, pos);
            // The block is left in place when it would not survive. Only an error is recorded.
            if (resolved.isAir()) {
                errors.add(where + ": " + BuiltInRegistries.BLOCK.getKey(state.getBlock())
                        + " at " + pos.toShortString() + " would not survive there");
            } else if (resolved != state) {
                level.setBlock(pos, resolved, PLACE);
            }
        }

        void placeDeferred(@Nullable ServerPlayer owner) {
            for (Object[] entry : deferred) {
                BlockPos pos = (BlockPos) entry[0];
                BlockState state = (BlockState) entry[1];
                // UPDATE_ALL is used here, unlike plain placement, because these blocks go in
                // after the hall stands and should notify their neighbours.
                level.setBlock(pos, state, Block.UPDATE_ALL);
                // Checked by block type rather than full state, since the level may have adjusted
                // the state on placement.
                if (!level.getBlockState(pos).is(state.getBlock())) {
                    errors.add(entry[2] + ": " + BuiltInRegistries.BLOCK.getKey(state.getBlock())
                            + " at " + pos.toShortString() + " did not place");
                    continue;
                }
                // The item stack is a fresh single item of the block. owner may be null when no
                // player ran the build.
                state.getBlock().setPlacedBy(level, pos, state, owner, new ItemStack(state.getBlock().asItem()));
                placed++;
            }
            // Clearing the queue means set() can call this again without placing earlier entries
            // twice.
            deferred.clear();
        }
    }

    /* ---------- bay -------------------------------------------------------- */

    /**
     * A bay as a scene hook sees it: bay-local coordinates, and collectors for
     * errors and notes instead of fail-fast checks, so one authoring mistake does
     * not hide the next.
     */
    public static final class Bay {

        private final ServerLevel level;
        private final BlockPos origin;
        @Nullable
        private final ServerPlayer owner;
        private final int index;
        private final ShowroomScene scene;
        private final Builder builder;
        private final List<String> errors;
        private final List<String> notes;

        Bay(ServerLevel level, BlockPos origin, @Nullable ServerPlayer owner, int index,
                ShowroomScene scene, Builder builder, List<String> errors, List<String> notes) {
            this.level = level;
            this.origin = origin;
            this.owner = owner;
            this.index = index;
            this.scene = scene;
            this.builder = builder;
            this.errors = errors;
            this.notes = notes;
        }

        public ServerLevel level() {
            return level;
        }

        @Nullable
        public ServerPlayer owner() {
            return owner;
        }

        /** World position of a bay-local coordinate. */
        public BlockPos at(int x, int y, int z) {
            return origin.offset(x, y, z);
        }

        private String where(int x, int y, int z) {
            return String.format(Locale.ROOT, "%s (%d,%d,%d)", scene.id(), x, y, z);
        }

        public void error(String message) {
            errors.add(scene.id() + ": " + message);
        }

        public void note(String message) {
            notes.add(scene.id() + ": " + message);
        }

        /* ---- layout ---- */

        void shell() {
            // x runs from -1 to BAY_W, which puts the side walls just outside the 0..10 interior.
            // A wall is shared with the neighbouring bay because PITCH is 12.
            for (int x = -1; x <= BAY_W; x++) {
                boolean side = x == -1 || x == BAY_W;
                // z up to BAY_D covers the back wall row. The front at z = 0 stays open to the
                // corridor.
                for (int z = 0; z <= BAY_D; z++) {
                    /* Floor and ceiling run under and over the side walls too. */
                    builder.put(at(x, -1, z), side ? SIDE_WALL : scene.floor(), where(x, -1, z));
                    builder.put(at(x, BAY_H, z), side ? SIDE_WALL : scene.ceiling(), where(x, BAY_H, z));

                    for (int y = 0; y < BAY_H; y++) {
                        if (side) {
                            builder.put(at(x, y, z), SIDE_WALL, where(x, y, z));
                        } else if (z == BAY_D) {
                            builder.put(at(x, y, z), scene.back(), where(x, y, z));
                        }
                    }
                }
            }
        }

        /** The authored lining of each side wall. */
        void sides() {
            // Linings go onto the interior cells x = 0 and x = 10, not onto the hull walls at -1
            // and 11.
            for (Map.Entry<Integer, List<String>> side : scene.sides().entrySet()) {
                int y = side.getKey();
                if (y < 0 || y >= BAY_H) {
                    error("side lining " + y + " is outside the bay");
                    continue;
                }
                for (int s = 0; s < 2; s++) {
                    // Every entry needs at least two rows. A shorter list throws, whereas other
                    // mistakes are reported.
                    String row = side.getValue().get(s);
                    int x = s == 0 ? 0 : BAY_W - 1;
                    if (row.length() != BAY_D) {
                        error("side lining " + y + (s == 0 ? " west" : " east")
                                + " is " + row.length() + " long, not " + BAY_D);
                        continue;
                    }
                    for (int z = 0; z < BAY_D; z++) {
                        char c = row.charAt(z);
                        if (c == '.' || c == ' ') {
                            continue;
                        }
                        /* (0,0,0) and (0,1,0) hold the label, so a lining may not
                         * claim them. */
                        if (x == 0 && z == 0 && (y == 0 || y == 1)) {
                            error("side lining " + y + " uses the label position (0," + y + ",0)");
                            continue;
                        }
                        String spec = scene.legend().get(c);
                        if (spec == null) {
                            error("side lining " + y + ": no legend entry for '" + c + "'");
                            continue;
                        }
                        builder.put(at(x, y, z), spec, where(x, y, z));
                    }
                }
            }
        }

        void layers() {
            // Layers are placed after sides(), so a layer cell on x = 0 or 10 overwrites the
            // lining there.
            for (Map.Entry<Integer, List<String>> layer : scene.layers().entrySet()) {
                int y = layer.getKey();
                List<String> rows = layer.getValue();
                /* y -1 replaces the floor; the ceiling row is not a layer. */
                if (y < -1 || y >= BAY_H || rows.size() > BAY_D) {
                    error("layer " + y + " is outside the bay (" + rows.size() + " rows)");
                    continue;
                }
                for (int z = 0; z < rows.size(); z++) {
                    String row = rows.get(z);
                    if (row.length() != BAY_W) {
                        error("layer " + y + " row " + z + " is " + row.length() + " wide, not " + BAY_W);
                        continue;
                    }
                    for (int x = 0; x < BAY_W; x++) {
                        char c = row.charAt(x);
                        if (c == '.' || c == ' ') {
                            continue;
                        }
                        /* The label owns this cell; a block laid there would be
                         * overwritten by it, so it is not allowed. */
                        if (x == 0 && z == 0 && (y == 0 || y == 1)) {
                            error("layer " + y + " uses the label position (0," + y + ",0)");
                            continue;
                        }
                        String spec = scene.legend().get(c);
                        if (spec == null) {
                            error("layer " + y + " row " + z + ": no legend entry for '" + c + "'");
                            continue;
                        }
                        builder.put(at(x, y, z), spec, where(x, y, z));
                    }
                }
            }
        }

        void label() {
            /* Faces north, toward the corridor. */
            builder.put(at(0, 0, 0), "holo_plinth", where(0, 0, 0));
            builder.put(at(0, 1, 0), "holo_sign[facing=north]", where(0, 1, 0));
        }

        /* ---- after-placement primitives ---- */

        void afterPlacement() {
            // Bay numbers on the signs count from 1.
            Showroom.sign(level, at(0, 1, 0), (index + 1) + " " + scene.title(), scene.subtitle(), errors);
            if (scene.hook() != null) {
                scene.hook().apply(this);
            }
        }

        /** Place one block outside the plan, then reshape it and its neighbours. */
        public void set(int x, int y, int z, String spec) {
            BlockPos pos = at(x, y, z);
            builder.put(pos, spec, where(x, y, z));
            // Deferred blocks run at once, so a "!" spec set here lands before it is resolved.
            // This also drains anything else still queued.
            builder.placeDeferred(owner);
            builder.resolve(pos, where(x, y, z));
            for (Direction d : Direction.values()) {
                // All six neighbours are resolved too, because placing with PLACE skips their
                // shape updates.
                builder.resolve(pos.relative(d), where(x, y, z));
            }
        }

        public void sign(int x, int y, int z, String first, String second) {
            Showroom.sign(level, at(x, y, z), first, second, errors);
        }

        public void openDoor(int x, int y, int z) {
            BlockPos pos = at(x, y, z);
            BlockState state = level.getBlockState(pos);
            if (state.getBlock() instanceof AnimatedDoorBlock door) {
                // Only animated doors are handled. Any other block is reported with bay-local
                // coordinates.
                door.toggle(level, pos, state, true);
            } else {
                error("no door at (" + x + "," + y + "," + z + ")");
            }
        }

        public long hubNetwork(int x, int y, int z) {
            // Returns 0 when there is no hub at the cell, the same value a hub with no network
            // reports.
            return level.getBlockEntity(at(x, y, z)) instanceof ChromaHubBlockEntity hub ? hub.networkId() : 0L;
        }
    }
}
