package za.co.weldedor.nerodecor.chroma.server;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.IntStream;

import net.minecraft.core.UUIDUtil;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

import za.co.weldedor.nerodecor.NeroDecorCommon;
import za.co.weldedor.nerodecor.chroma.ChromaPalette;
import za.co.weldedor.nerodecor.chroma.RelativePos;
import za.co.weldedor.nerodecor.chroma.SceneSlots;
import za.co.weldedor.nerolandcore.data.SavedDataCompat;
import za.co.weldedor.nerolandcore.data.SavedDataRecovery;

/**
 * The Chroma Hub networks' persisted save state (SavedData file {@value #RECOVERY_NAME}).
 *
 * <p>The persisted document is versioned (a top-level {@code "v"} {@value #FORMAT_VERSION}).
 * Each network is validated on load; a single bad network is
 * {@linkplain #skippedOnLoad() skipped and counted} instead of failing the whole file, so one
 * corrupt record can never orphan or wipe the others. A file written by a NEWER build
 * (version &gt; {@value FORMAT_VERSION}) loads leniently — unknown fields are ignored — and a
 * warning is logged.
 */
public final class ChromaNetworkData extends SavedData {

    /** Recovery file this data is persisted under. */
    public static final String RECOVERY_NAME = "nerodecor:chroma_networks";

    /**
     * Bridges int arrays to the codec library's IntStream form in both directions.
     */
    private static final Codec<int[]> INTS = Codec.INT_STREAM.xmap(IntStream::toArray, Arrays::stream);

    /**
     * The on-disk format version this build writes: a top-level {@code "v"}, a lenient
     * per-network list (bad networks skipped + counted, not fatal), the RBAC {@code trust}
     * list, hosted {@code zones}, {@code palette}, {@code autoAdopt}, and the {@code orphan}
     * grace-window timestamp.
     */
    public static final int FORMAT_VERSION = 1;

    record TrustDto(UUID who, String role) {
        static final Codec<TrustDto> CODEC = RecordCodecBuilder.create(i -> i.group(
                UUIDUtil.CODEC.fieldOf("who").forGetter(TrustDto::who),
                Codec.STRING.fieldOf("role").forGetter(TrustDto::role))
            .apply(i, TrustDto::new));
    }

    record ZoneDto(String name, int channel) {
        static final Codec<ZoneDto> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.STRING.fieldOf("name").forGetter(ZoneDto::name),
                Codec.INT.optionalFieldOf("channel", 0).forGetter(ZoneDto::channel))
            .apply(i, ZoneDto::new));
    }

    record NetDto(long id, Optional<UUID> owner, List<TrustDto> trust, int[] anchor, int[] size,
                  boolean active, boolean auto, long since, List<ZoneDto> zones, int[] pos, int[] val,
                  int[] palette, long orphan, Optional<SceneDto> scenes) {

        /** A network without a persisted scene bank. */
        NetDto(long id, Optional<UUID> owner, List<TrustDto> trust, int[] anchor, int[] size,
               boolean active, boolean auto, long since, List<ZoneDto> zones, int[] pos, int[] val,
               int[] palette, long orphan) {
            // Convenience form with the scene bank left empty, so such a network falls back to the
            // default scenes on load.
            this(id, owner, trust, anchor, size, active, auto, since, zones, pos, val, palette, orphan,
                Optional.empty());
        }

        static final Codec<NetDto> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.LONG.fieldOf("id").forGetter(NetDto::id),
                // Owner is optional: absent = orphaned (preserved across restart). trust/zones/
                // palette/orphan/scenes default for backward compatibility (older saves lack them).
                UUIDUtil.CODEC.optionalFieldOf("owner").forGetter(NetDto::owner),
                TrustDto.CODEC.listOf().optionalFieldOf("trust", List.of()).forGetter(NetDto::trust),
                INTS.fieldOf("anchor").forGetter(NetDto::anchor),
                INTS.fieldOf("size").forGetter(NetDto::size),
                Codec.BOOL.optionalFieldOf("active", false).forGetter(NetDto::active),
                Codec.BOOL.optionalFieldOf("auto", false).forGetter(NetDto::auto),
                Codec.LONG.optionalFieldOf("since", 0L).forGetter(NetDto::since),
                ZoneDto.CODEC.listOf().optionalFieldOf("zones", List.of()).forGetter(NetDto::zones),
                INTS.optionalFieldOf("pos", new int[0]).forGetter(NetDto::pos),
                INTS.optionalFieldOf("val", new int[0]).forGetter(NetDto::val),
                INTS.optionalFieldOf("palette", new int[0]).forGetter(NetDto::palette),
                Codec.LONG.optionalFieldOf("orphan", 0L).forGetter(NetDto::orphan),
                SceneDto.CODEC.optionalFieldOf("scenes").forGetter(NetDto::scenes))
            .apply(i, (id, owner, trust, anchor, size, active, auto, since, zones, pos, val, palette, orphan, scenes) ->
                new NetDto(id, owner, trust, anchor, size, active, auto, since, zones, pos, val, palette, orphan, scenes)));
    }

    /** A network's persisted scene bank. */
    record SceneDto(List<String> slots, int active, long start, String trigger, int[] redstone, int[] daylight) {

        static final Codec<SceneDto> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.STRING.listOf().optionalFieldOf("slots", List.of()).forGetter(SceneDto::slots),
                Codec.INT.optionalFieldOf("active", -1).forGetter(SceneDto::active),
                Codec.LONG.optionalFieldOf("start", 0L).forGetter(SceneDto::start),
                Codec.STRING.optionalFieldOf("trigger", "manual").forGetter(SceneDto::trigger),
                INTS.optionalFieldOf("redstone", new int[0]).forGetter(SceneDto::redstone),
                INTS.optionalFieldOf("daylight", new int[0]).forGetter(SceneDto::daylight))
            .apply(i, SceneDto::new));

        static SceneDto of(SceneSlots s) {
            return new SceneDto(s.slotCodes(), s.active(), s.startTick(), s.trigger().id(), s.redstoneMap(), s.daylightMap());
        }

        SceneSlots restore() {
            return SceneSlots.restore(slots, active, start, trigger, redstone, daylight);
        }
    }

    /** Decoded networks + how many entries were skipped as malformed (kept count for the warning). */
    record Decoded(List<NetDto> networks, int skipped) {}

    /**
     * Decodes {@code networks} LENIENTLY: each entry is parsed independently, so a single bad
     * network is skipped instead of failing the whole list decode. (A bare {@code listOf()}
     * decode fails wholesale on one bad element, which would orphan/wipe every network.)
     */
    @SuppressWarnings("deprecation")
    static final Codec<Decoded> LENIENT_NETWORKS = new Codec<>() {
        @Override
        public <T> DataResult<Pair<Decoded, T>> decode(DynamicOps<T> ops, T input) {
            return ops.getStream(input).map(stream -> {
                List<NetDto> ok = new ArrayList<>();
                // A one-element array because the lambda below cannot assign a captured local; it
                // counts entries that failed NetDto decoding.
                int[] skipped = {0};
                stream.forEach(entry -> {
                    // A parse error is turned into an empty result and counted, so one malformed
                    // element never fails the enclosing list.
                    Optional<NetDto> parsed = NetDto.CODEC.parse(ops, entry).result();
                    if (parsed.isPresent()) {
                        ok.add(parsed.get());
                    } else {
                        skipped[0]++;
                    }
                });
                // The whole input is handed back as the remainder; the skipped count travels
                // inside Decoded so fromDtos can report it.
                return Pair.of(new Decoded(ok, skipped[0]), input);
            });
        }

        @Override
        public <T> DataResult<T> encode(Decoded input, DynamicOps<T> ops, T prefix) {
            // Encoding is strict and writes only the networks; the skipped count is never
            // persisted and a fresh save always rewrites it as 0.
            return NetDto.CODEC.listOf().encode(input.networks(), ops, prefix);
        }
    };

    /** Top-level document: {@code {"v": 1, "networks": [...]}}; {@code networks} uses lenient decode. */
    public static final Codec<ChromaNetworkData> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.INT.optionalFieldOf("v").forGetter(d -> Optional.of(FORMAT_VERSION)),
            LENIENT_NETWORKS.optionalFieldOf("networks", new Decoded(List.of(), 0))
                .forGetter(d -> new Decoded(d.toDtos(), 0)))
        .apply(i, ChromaNetworkData::fromDtos));

    public static final SavedDataType<ChromaNetworkData> TYPE = SavedDataCompat.type(
        Identifier.fromNamespaceAndPath("nerodecor", "chroma_networks"),
        ChromaNetworkData::new,
        CODEC);

    /**
     * The store is created here so that every constructor path, including decode, registers the
     * dirty callback.
     */
    private final ChromaNetworkStore store = new ChromaNetworkStore();
    /** Last orphan-sweep time; rate-limits {@code ChromaNetworks.store}. */
    private long lastSweep;
    /** The format version this file was read at ({@value FORMAT_VERSION} for fresh saves). */
    private int loadedVersion = FORMAT_VERSION;
    /** Networks skipped on the last load as malformed (0 when the file decoded cleanly). */
    private int skippedOnLoad;

    public ChromaNetworkData() {
        // Every mutation through the store marks this SavedData dirty so the durable metadata
        // reaches disk through the regular save machinery.
        store.onChange(this::setDirty);
    }

    /** The data for this level (the shared recovery helper creates/re-inits it on a corrupt/empty file). */
    public static ChromaNetworkData get(ServerLevel level) {
        // Delegates to the shared recovery helper so a failed Chroma decode never disables Chroma
        // or silently wipes the networks.
        return SavedDataRecovery.get(level, TYPE, ChromaNetworkData::new, RECOVERY_NAME);
    }

    /** Storage type for a given file id. */
    public static SavedDataType<ChromaNetworkData> typeFor(Identifier id) {
        return SavedDataCompat.type(id, ChromaNetworkData::new, CODEC);
    }

    /** File stem for a resolved custom-data type. */
    public static String fileStem(SavedDataType<ChromaNetworkData> type) {
        return SavedDataCompat.fileStem(type);
    }

    /** Loads the data of the given type and name from an explicit source level. */
    public static ChromaNetworkData load(ServerLevel source, SavedDataType<ChromaNetworkData> type, String name) {
        return SavedDataRecovery.get(source, type, ChromaNetworkData::new, name);
    }

    /** Writes the given data as the named file's rotating backup. */
    public static void backupNow(ServerLevel source, SavedDataType<ChromaNetworkData> type, ChromaNetworkData data, String name) {
        SavedDataRecovery.backupNow(source, type, data, name);
    }

    public ChromaNetworkStore store() {
        return store;
    }

    /** The format version this data was read at. */
    public int loadedVersion() {
        return loadedVersion;
    }

    /** How many malformed networks the last load skipped (0 = clean file). */
    public int skippedOnLoad() {
        return skippedOnLoad;
    }

    /**
     * Synchronously flushes this data to disk AND rotates its backup, on the calling (server)
     * thread.
     */
    public static void persistNow(ServerLevel level, ChromaNetworkData data) {
        // Marks the data dirty first, because saveAndJoin writes only dirty entries; without it an
        // unchanged-flag save could skip this file.
        data.setDirty();
        level.getDataStorage().saveAndJoin();
        // The backup is taken after the synchronous save returns, so it reflects what was just
        // written.
        SavedDataRecovery.backupNow(level, TYPE, data, RECOVERY_NAME);
    }

    /** Rate-limiter for {@code ChromaNetworks.store}: true (and stamps) at most once per interval. */
    public boolean dueForSweep(long now, long intervalMillis) {
        // Timestamps are in milliseconds; the first call always fires because lastSweep starts at
        // 0. A clock that moves backwards gives a negative difference, which suppresses sweeping
        // until it catches up.
        if (now - lastSweep < intervalMillis) {
            return false;
        }
        // The time is stamped only when the sweep is due, so rejected calls never push the next
        // allowed sweep later.
        lastSweep = now;
        return true;
    }

    /**
     * Builds the data from a LENIENTLY-decoded document. A bad network is already skipped at
     * decode time; here each surviving network is additionally validated, and any that fail are
     * skipped and counted — they NEVER abort the load. A file written by a newer build
     * (version &gt; {@link #FORMAT_VERSION}) loads leniently and logs a warning.
     */
    private static ChromaNetworkData fromDtos(Optional<Integer> version, Decoded decoded) {
        // A missing "v" is read as the current format; only a higher value triggers the
        // newer-build warning.
        int v = version.orElse(FORMAT_VERSION);
        ChromaNetworkData data = new ChromaNetworkData();
        data.loadedVersion = v;

        int skipped = decoded.skipped();
        for (NetDto dto : decoded.networks()) {
            HubNetwork net = fromDto(dto);
            if (net == null) {
                skipped++; // invalid network — skipped, never fatal (preserve valid neighbours)
                continue;
            }
            // When two entries share an id, only the first one adopted is kept and later
            // duplicates are silently ignored, without being counted as skipped.
            if (data.store.get(net.id()) == null) {
                data.store.adopt(net);
            }
        }
        data.skippedOnLoad = skipped;

        if (skipped > 0) {
            NeroDecorCommon.LOGGER.warn("[NeroDecor] Skipped {} malformed Chroma network entr{} while loading; the others loaded normally.",
                skipped, skipped == 1 ? "y" : "ies");
        }
        if (v > FORMAT_VERSION) {
            NeroDecorCommon.LOGGER.warn("[NeroDecor] Chroma networks file is format v{}, newer than this build (v{}); unknown fields are ignored.", v, FORMAT_VERSION);
        }
        return data;
    }

    /**
     * Validate + rebuild one persisted network, or {@code null} if it is unrecoverably
     * invalid. Positions are bounds-checked and capped, trust and zone lists are capped and
     * re-validated.
     */
    static HubNetwork fromDto(NetDto d) {
        // Id 0 and anchor or size arrays of any length other than 3 cannot be rebuilt, so the
        // whole network is rejected and counted by the caller.
        if (d.id() == 0L || d.anchor().length != 3 || d.size().length != 3) {
            return null; // not a usable network
        }
        // An absent owner = orphaned. The persisted orphan timestamp is kept so the grace clock
        // survives a restart; an orphan with no timestamp (older save) gets 1 so it still counts
        // as orphaned. A saved owner keeps the persisted value (normally 0).
        long orphanedSince = d.owner().isEmpty() ? Math.max(1L, d.orphan()) : Math.max(0L, d.orphan());
        HubNetwork net = new HubNetwork(d.id(), d.owner().orElse(HubNetwork.NO_OWNER), d.size()[0], d.size()[1], d.size()[2]);
        net.setAnchor(d.anchor()[0], d.anchor()[1], d.anchor()[2]);
        // Re-hydrate the RBAC trust list, re-validating every entry (a corrupt file is untrusted
        // input): the role MUST map to a grantable role — anything else is dropped so a forged or
        // unknown role can never grant privileges. Capped so a bloated list can't inflate memory.
        for (TrustDto t : d.trust()) {
            // The cap applies to accepted entries, so dropped roles do not use up any of the 64
            // slots.
            if (net.trusted().size() >= ChromaLimits.MAX_TRUSTED) {
                break;
            }
            ChromaRole.grantableById(t.role()).ifPresent(role -> net.setTrust(t.who(), role));
        }
        // Rebuild the zones, sanitising names and clamping channels to 0..15.
        java.util.List<HubNetwork.Zone> zones = new java.util.ArrayList<>();
        for (ZoneDto z : d.zones()) {
            // At most 32 zones survive; cell zone indices are checked against this trimmed list
            // further down.
            if (zones.size() >= ChromaLimits.HARD_ZONE_CAP) {
                break;
            }
            String name = ChromaValidator.sanitiseZoneName(z.name()).orElse("Default");
            // Clamp to 0..15, e.g. -3 becomes 0 and 20 becomes 15.
            int channel = Math.max(0, Math.min(15, z.channel()));
            zones.add(new HubNetwork.Zone(name, channel));
        }
        // Zones must be restored before cells are put, because the fold-back check below reads
        // net.zones().
        net.restoreZones(zones);
        // Restore the palette; an absent or unreadable one falls back to the default palette.
        ChromaPalette palette = ChromaPalette.fromPacked(d.palette());
        // A null result from the packed palette means absent or unreadable, and gets the default
        // palette.
        net.restorePalette(palette != null ? palette : new ChromaPalette());
        // Only indices present in both arrays are read, capped at 4096 entries; a pos/val length
        // mismatch drops the unmatched tail instead of failing the network.
        int n = Math.min(Math.min(d.pos().length, d.val().length), ChromaLimits.HARD_BLOCK_CAP);
        for (int k = 0; k < n; k++) {
            int pos = d.pos()[k];
            // Invalid offsets are skipped one by one; the rest of the grid still loads.
            if (!RelativePos.isValid(pos)) {
                continue; // reject out-of-bounds / out-of-range positions
            }
            int packed = d.val()[k];
            // Each value packs colour in the low 8 bits and zone index above them; e.g. 0x0305 is
            // colour 5 in zone 3. The unsigned shift keeps a corrupt high bit from producing a
            // negative zone.
            int color = packed & 0xFF;
            int zone = packed >>> 8;
            // a persisted zone that no longer exists (older/edited save) folds back to 0
            net.put(pos, color, zone < net.zones().size() ? zone : 0);
        }
        // Restore the live driver last — keep the inactive clock for a still-dormant network.
        net.setActive(d.active(), 0L);
        // An active network's dormancy clock resets to 0, while an inactive one keeps its
        // persisted start time.
        net.restoreInactiveSince(d.active() ? 0L : d.since());
        // Restore the opt-in auto-adopt flag (absent in older saves → backward-compat default false).
        net.setAutoAdopt(d.auto());
        // Restore the scene bank only when the save carried one.
        d.scenes().ifPresent(s -> net.replaceScenes(s.restore()));
        // Restore the orphan flag + timestamp so the grace clock survives restart.
        if (orphanedSince > 0L) {
            // Runs after all other state is restored, and only when the computed timestamp is
            // positive, so owned networks with a zero timestamp stay owned.
            net.orphan(orphanedSince);
        }
        return net;
    }

    private List<NetDto> toDtos() {
        List<NetDto> out = new ArrayList<>();
        // Every network in the store is written; networks dropped on load are gone for good after
        // the next save.
        for (HubNetwork net : store.all()) {
            out.add(toDto(net));
        }
        return out;
    }

    static NetDto toDto(HubNetwork net) {
        // Persist the RBAC trust list (empty for a fresh/un-shared network → no bloat).
        List<TrustDto> trust = new ArrayList<>();
        for (Map.Entry<UUID, ChromaRole> e : net.trusted().entrySet()) {
            trust.add(new TrustDto(e.getKey(), e.getValue().id()));
        }
        // Persist the zones (name + channel) — the default single zone too, so a renamed
        // "Default" round-trips.
        List<ZoneDto> zones = new ArrayList<>();
        for (HubNetwork.Zone z : net.zones()) {
            zones.add(new ZoneDto(z.name(), z.channel()));
        }
        // Only the linked cells are persisted, as parallel pos/val arrays (each value packed with
        // its zone), so a sparse wall stays tiny.
        List<Integer> offsets = net.linkedOffsets();
        int[] pos = new int[offsets.size()];
        int[] val = new int[offsets.size()];
        for (int i = 0; i < pos.length; i++) {
            pos[i] = offsets.get(i);
            // The raw cell value already carries the colour and zone packing that fromDto unpacks.
            val[i] = net.rawAt(pos[i]);
        }
        // A detached network persists WITHOUT an owner (anchor/grid/zones kept) so it survives a
        // restart; its trust list is dropped (it has no owner to hold authority). An owned
        // network persists its owner + trust.
        return new NetDto(
            net.id(),
            net.orphaned() ? Optional.empty() : Optional.of(net.owner()),
            net.orphaned() ? List.of() : trust,
            new int[]{net.anchorX(), net.anchorY(), net.anchorZ()},
            new int[]{net.sizeX(), net.sizeY(), net.sizeZ()},
            net.active(),
            net.autoAdopt(),
            net.inactiveSince(),
            zones,
            pos,
            val,
            net.palette().toPacked(),
            net.orphanedSince(),
            net.scenes().isDefault() ? Optional.empty() : Optional.of(SceneDto.of(net.scenes())));
    }
}
