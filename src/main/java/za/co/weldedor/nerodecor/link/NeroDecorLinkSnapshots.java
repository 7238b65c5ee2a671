/*
 * Answers NeroLink snapshot requests for the nerodecor module by building one JSON object per
 * named section. snapshot checks its inputs and the config switch, normalises the "q" parameter
 * once, then dispatches. The palette and blocks sections are built here from the palette registry,
 * the dye enum and the decor block registries. The three chroma sections are handed to
 * ChromaLinkSections together with the supplied source. Section objects built here start from
 * envelope(), filter rows by a case-insensitive substring query and cap emitted rows at MAX_ROWS.
 * A RuntimeException in any section is logged and replaced by an empty object.
 */
package za.co.weldedor.nerodecor.link;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.state.BlockState;

import za.co.weldedor.nerodecor.NeroDecorCommon;
import za.co.weldedor.nerodecor.chroma.server.ChromaTags;
import za.co.weldedor.nerodecor.client.ctm.CtmKey;
import za.co.weldedor.nerodecor.client.ctm.CtmSurface;
import za.co.weldedor.nerodecor.config.NeroDecorConfig;
import za.co.weldedor.nerodecor.content.DecorColor;
import za.co.weldedor.nerodecor.content.DecorProperties;
import za.co.weldedor.nerodecor.content.block.ChromaCubeBlock;
import za.co.weldedor.nerodecor.content.block.ChromaHubBlock;
import za.co.weldedor.nerodecor.content.block.DecorCubeBlock;
import za.co.weldedor.nerodecor.content.block.DecorPaneBlock;
import za.co.weldedor.nerodecor.content.block.DecorSlabBlock;
import za.co.weldedor.nerodecor.content.block.DecorStairBlock;
import za.co.weldedor.nerodecor.content.block.DecorWallBlock;
import za.co.weldedor.nerodecor.content.block.NeonShimBlock;
import za.co.weldedor.nerodecor.content.block.gantry.AxisLinkBlock;
import za.co.weldedor.nerodecor.registry.ChromaContent;
import za.co.weldedor.nerodecor.registry.DecorBlocks;
import za.co.weldedor.nerodecor.registry.RegistrationProvider;
import za.co.weldedor.nerolandcore.link.LinkSnapshotProvider;
import za.co.weldedor.nerolandcore.palette.Finish;
import za.co.weldedor.nerolandcore.palette.PaletteRegistry;

/**
 * The {@code nerodecor} {@link LinkSnapshotProvider} — serves the {@code palette}, {@code blocks},
 * and Chroma {@code chroma_*} sections.
 *
 * <p>Built from {@link PaletteRegistry}, the {@code DecorBlocks} registries, and the supplied
 * Chroma link source.
 */
public final class NeroDecorLinkSnapshots implements LinkSnapshotProvider {

    /** Rows we'll send for a single collection before truncating — keeps a payload bounded. */
    private static final int MAX_ROWS = 512;

    /**
     * Only read inside snapshot, once per Chroma section request; the constructor never calls
     * get().
     */
    private final Supplier<ChromaLinkSource> chroma;

    public NeroDecorLinkSnapshots(Supplier<ChromaLinkSource> chroma) {
        this.chroma = chroma;
    }

    @Override
    public String moduleId() {
        return "nerodecor";
    }

    @Override
    public int schemaVersion() {
        return NeroDecorLinkModule.SCHEMA_VERSION;
    }

    @Override
    public List<String> sections() {
        return NeroDecorLinkModule.SECTIONS;
    }

    @Override
    public JsonObject snapshot(UUID playerId, String section, Map<String, String> params) {
        // A null player or section, or a disabled module, yields a bare empty object with no
        // schema_version field.
        if (playerId == null || section == null) return new JsonObject();
        if (!NeroDecorConfig.linkModuleEnabled()) return new JsonObject();
        // The try covers query parsing and every section builder, including chroma.get(), so a
        // failure in one section never propagates to the caller; unknown section names also fall
        // through to an empty object.
        try {
            String query = query(params);
            return switch (section) {
                case "palette" -> palette(query);
                case "blocks" -> blocks(query);
                case "chroma_hubs" -> ChromaLinkSections.hubs(chroma.get(), playerId);
                // The hub filter is passed as given and may be null when params is null or has no
                // "hub" key; the q query is not applied to the chroma sections.
                case "chroma_zones" -> ChromaLinkSections.zones(chroma.get(), playerId, param(params, "hub"));
                case "chroma_scenes" -> ChromaLinkSections.scenes(chroma.get(), playerId, param(params, "hub"));
                default -> new JsonObject();
            };
        } catch (RuntimeException e) {
            NeroDecorCommon.LOGGER.warn("[NeroDecor] NeroLink snapshot section '{}' failed; returning nothing for it.", section, e);
            return new JsonObject();
        }
    }

    // --- palette ----------------------------------------------------------------------------

    private static JsonObject palette(String query) {
        JsonObject root = envelope();
        root.addProperty("palette_api_version", 1);
        // finishes_available counts the whole registry, independent of the query and the row cap;
        // finishes_registered_by_mod is always 0 here.
        root.addProperty("finishes_available", PaletteRegistry.size());
        root.addProperty("finishes_registered_by_mod", 0);

        JsonArray finishes = new JsonArray();
        for (Finish finish : PaletteRegistry.all()) {
            // The cap is checked before the query filter, so at most MAX_ROWS matching finishes
            // are emitted and the loop stops there; this section carries no truncated flag.
            if (finishes.size() >= MAX_ROWS) break;
            Identifier id = finish.id();
            if (!matches(query, id.toString(), finish.name())) continue;
            JsonObject row = new JsonObject();
            row.addProperty("id", id.toString());
            row.addProperty("name", finish.name());
            row.addProperty("rgb", finish.rgb());
            // hex keeps only the low 24 bits, so an rgb of 0xFF102030 becomes "#102030".
            row.addProperty("hex", hex(finish.rgb()));
            row.addProperty("red", finish.red());
            row.addProperty("green", finish.green());
            row.addProperty("blue", finish.blue());
            row.addProperty("emissive", finish.emissive());
            row.addProperty("emissive_light", finish.emissiveLight());
            Identifier material = finish.material();
            // Gson stores a null material as JSON null, and the accent flag below follows the same
            // null test.
            row.addProperty("material_tag", material == null ? null : material.toString());
            // An "accent" is a finish with no backing material.
            row.addProperty("accent", material == null);
            finishes.add(row);
        }
        root.add("finishes", finishes);

        // The decor dye colours.
        JsonArray colors = new JsonArray();
        // Colour rows are filtered by the query but not capped, and colors_available reports the
        // full enum size whatever the query.
        for (DecorColor color : DecorColor.values()) {
            // readable turns a serialized name such as "light_blue" into "Light blue", and both
            // forms are searched.
            String name = readable(color.getSerializedName());
            if (!matches(query, color.getSerializedName(), name)) continue;
            JsonObject row = new JsonObject();
            row.addProperty("id", color.getSerializedName());
            row.addProperty("name", name);
            row.addProperty("tint", color.tint());
            row.addProperty("hex", hex(color.tint()));
            row.addProperty("natural", color.isNatural());
            colors.add(row);
        }
        root.add("colors", colors);
        root.addProperty("colors_available", DecorColor.values().length);

        // The single block each legacy neon-shim colour resolves to.
        JsonArray legacy = new JsonArray();
        // Legacy rows ignore the query, and entries whose block is not a NeonShimBlock are
        // skipped; each row maps the shim id to the Chroma cube id plus the shim's dye name.
        for (RegistrationProvider.RegistryEntry<Block> shim : DecorBlocks.NEON_SHIMS) {
            if (shim.get() instanceof NeonShimBlock neon) {
                JsonObject row = new JsonObject();
                row.addProperty("legacy_id", shim.id().toString());
                row.addProperty("block", ChromaContent.CUBE.id().toString());
                row.addProperty("color", neon.dye().getSerializedName());
                legacy.add(row);
            }
        }
        root.add("legacy_neon", legacy);
        return root;
    }

    // --- blocks -----------------------------------------------------------------------------

    private static JsonObject blocks(String query) {
        JsonObject root = envelope();
        JsonArray rows = new JsonArray();
        int total = 0;
        // Every registered decor block, plus the Chroma hub when present.
        List<RegistrationProvider.RegistryEntry<? extends Block>> visible = new ArrayList<>(DecorBlocks.ALL);
        if (ChromaContent.HUB != null) visible.add(ChromaContent.HUB);
        for (RegistrationProvider.RegistryEntry<? extends Block> entry : visible) {
            Block block = entry.get();
            // Neon shims are legacy aliases — surfaced in the palette section, not as blocks here.
            if (block instanceof NeonShimBlock) continue;
            // total is incremented before the cap and the query filter, so blocks_registered
            // counts every non-shim entry regardless of q.
            total++;
            // Once MAX_ROWS rows exist, the remaining entries are only counted.
            if (rows.size() >= MAX_ROWS) continue;  // still counted, not emitted
            Identifier id = entry.id();
            String name = readable(id.getPath());
            if (!matches(query, id.toString(), name)) continue;

            BlockState state = block.defaultBlockState();
            JsonObject row = new JsonObject();
            row.addProperty("id", id.toString());
            row.addProperty("name", name);
            // Built from the id parts, e.g. an id "ns:some_path" gives "block.ns.some_path".
            row.addProperty("translation_key", "block." + id.getNamespace() + "." + id.getPath());
            String model = modelOf(block, state);
            // The model is computed first because shapeOf derives the shape from it.
            row.addProperty("shape", shapeOf(block, model));
            row.addProperty("model", model);
            boolean paintable = state.hasProperty(DecorProperties.COLOR);
            row.addProperty("paintable", paintable);
            row.addProperty("chroma", isChroma(state));
            // Chroma cubes count as emissive even when their default state emits no light; other
            // blocks need a positive light emission in the default state.
            boolean emissive = block instanceof ChromaCubeBlock
                    || state.getLightEmission() > 0;
            row.addProperty("collection", collectionOf(block, paintable, emissive));
            // Only CTM surfaces get family and ctm_style fields, and the key comes from the
            // default state only.
            if (block instanceof CtmSurface surface) {
                CtmKey key = surface.ctmKey(state);
                String family = key.family().getPath();
                row.addProperty("family", key.family().toString());
                row.addProperty("family_name", readable(family));
                row.addProperty("ctm_style", surface.ctmStyle().name());
            }
            row.addProperty("emissive", emissive);
            rows.add(row);
        }
        root.add("blocks", rows);
        root.addProperty("blocks_registered", total);
        // truncated is true whenever the emitted rows reached MAX_ROWS, which is judged by the row
        // count alone.
        root.addProperty("truncated", rows.size() >= MAX_ROWS);
        root.addProperty("connected_textures", NeroDecorConfig.connectedTexturesEnabled());
        root.addProperty("emissive_rendering", NeroDecorConfig.emissiveRenderingEnabled());
        return root;
    }

    /** The block's model id — always a plain {@code String} (never null). */
    static String modelOf(Block block, BlockState state) {
        // Checks run in order and the first match wins. Blocks matching none are classified by the
        // default state's shape at the origin of an empty world: a full-block shape gives "cube",
        // anything else or a thrown exception gives "custom".
        if (block instanceof DecorCubeBlock || block instanceof ChromaCubeBlock) return "cube";
        if (block instanceof DecorSlabBlock || block instanceof SlabBlock) return "slab";
        if (block instanceof DecorStairBlock) return "stairs";
        if (block instanceof DecorWallBlock) return "wall";
        if (block instanceof DecorPaneBlock) return "pane";
        if (block instanceof RotatedPillarBlock || block instanceof AxisLinkBlock) return "pillar";
        if (block instanceof ChromaHubBlock) return "custom";
        try {
            boolean full = Block.isShapeFullBlock(state.getShape(EmptyBlockGetter.INSTANCE, BlockPos.ZERO));
            return full ? "cube" : "custom";
        } catch (RuntimeException e) {
            return "custom";
        }
    }

    /** The shape id derived from the model, for consumers that key on shape instead of model. */
    private static String shapeOf(Block block, String model) {
        // Worked mapping: "custom" becomes "block"; "cube" stays "cube" only for DecorCubeBlock
        // and ChromaCubeBlock, so a cube found by the shape fallback becomes "block"; slab,
        // stairs, wall, pane and pillar pass through unchanged.
        if ("custom".equals(model)) return "block";
        // Only the genuinely cubic blocks keep "cube"; other full-block shapes report "block".
        if ("cube".equals(model)
                && !(block instanceof DecorCubeBlock || block instanceof ChromaCubeBlock)) {
            return "block";
        }
        return model;
    }

    /** Whether the state is Chroma-capable; {@code false} if the check throws. */
    private static boolean isChroma(BlockState state) {
        try {
            // Catching here keeps one failing state check from sending the whole blocks section to
            // the catch in snapshot.
            return ChromaTags.isCapable(state);
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** The collection the block is listed under. */
    private static String collectionOf(Block block, boolean paintable, boolean emissive) {
        // Precedence is Chroma hub or cube first, then any block whose state has the COLOR
        // property, then emissive blocks, and everything else falls into "collections".
        if (block instanceof ChromaHubBlock || block instanceof ChromaCubeBlock) return "chroma";
        if (paintable) return "decor";
        return emissive ? "luminous" : "collections";
    }

    // --- shared -----------------------------------------------------------------------------

    private static JsonObject envelope() {
        JsonObject root = new JsonObject();
        root.addProperty("schema_version", NeroDecorLinkModule.SCHEMA_VERSION);
        return root;
    }

    private static String param(Map<String, String> params, String key) {
        // Returns null both for a null map and for a missing key.
        return params == null ? null : params.get(key);
    }

    /** Normalised search query — lower-cased and trimmed, or {@code null} for "no filter". */
    private static String query(Map<String, String> params) {
        String raw = params == null ? null : params.get("q");
        // Missing or blank input means no filter; otherwise the value is trimmed and lower-cased,
        // e.g. "  Neon " becomes "neon".
        if (raw == null || raw.isBlank()) return null;
        return raw.trim().toLowerCase(Locale.ROOT);
    }

    private static boolean matches(String query, String id, String name) {
        if (query == null) return true;
        // The query is already lower-cased, so only the id and name need folding; a hit in either
        // field is enough.
        return id.toLowerCase(Locale.ROOT).contains(query)
                || name.toLowerCase(Locale.ROOT).contains(query);
    }

    private static String hex(int rgb) {
        // Masking with 0xFFFFFF drops any alpha or high byte before formatting as six upper-case
        // hex digits.
        return String.format(Locale.ROOT, "#%06X", rgb & 0xFFFFFF);
    }

    private static String readable(String path) {
        // Underscores become spaces before trimming, so "_" cleans to an empty string and the
        // original path is returned unchanged instead of failing on charAt(0).
        String cleaned = path.replace('_', ' ').trim();
        if (cleaned.isEmpty()) return path;
        return Character.toUpperCase(cleaned.charAt(0)) + cleaned.substring(1);
    }
}
