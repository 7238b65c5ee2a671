/*
 * Builds a JSON privacy export of one player's Chroma hub data and manages the files it is written
 * to. collect gathers every network from every level together with its dimension; build walks that
 * list, putting each non-orphaned hub the subject owns into hubs_owned with full detail and each
 * hub where the subject holds a trust role into roles_held, then adds retention figures and
 * explanatory notes. forCore trims that document into a reduced form, or null when there is
 * nothing to report. write stores a document as the subject's UUID plus .json in the export
 * directory with owner-only permissions where the file system allows, and delete and purgeExpired
 * remove one file or every file past its retention. The static COOLDOWN and directory override are
 * shared by every caller in the process.
 */
package za.co.weldedor.nerodecor.chroma.server.privacy;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import java.time.Instant;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.LevelResource;

import za.co.weldedor.nerodecor.NeroDecorCommon;
import za.co.weldedor.nerodecor.chroma.ChromaResult;
import za.co.weldedor.nerodecor.chroma.Scene;
import za.co.weldedor.nerodecor.chroma.SceneCodec;
import za.co.weldedor.nerodecor.chroma.SceneSlots;
import za.co.weldedor.nerodecor.chroma.server.ChromaConfig;
import za.co.weldedor.nerodecor.chroma.server.ChromaNetworks;
import za.co.weldedor.nerodecor.chroma.server.ChromaRole;
import za.co.weldedor.nerodecor.chroma.server.HubNetwork;

public final class ChromaExport {

    public static final int FORMAT_VERSION = 1;
    /**
     * Age in days after which purgeExpired deletes an export file; build also reports it as
     * export_file_days.
     */
    public static final int RETENTION_DAYS = 7;
    /**
     * Cooldown converts this to milliseconds, so the window is 60,000 ms.
     */
    public static final int COOLDOWN_SECONDS = 60;
    /**
     * The path reported back by relativePath; it matches the nerodecor/exports folder that
     * directory resolves under the world root when no override is set.
     */
    public static final String RELATIVE_DIR = "nerodecor/exports";

    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms in one day.
     */
    private static final long DAY_MS = 24L * 60L * 60L * 1000L;

    private static final Gson GSON = new GsonBuilder()
            .setPrettyPrinting()
            .disableHtmlEscaping()
            .create();

    /**
     * rw------- grants read and write to the file's owner alone; write applies it only where POSIX
     * permissions are supported.
     */
    private static final Set<PosixFilePermission> OWNER_FILE = PosixFilePermissions.fromString("rw-------");
    private static final Set<PosixFilePermission> OWNER_DIRECTORY = PosixFilePermissions.fromString("rwx------");

    /**
     * HubNetwork carries no dimension of its own, so each network is paired with the identifier
     * string of the level it was found in.
     */
    public record Located(String dimension, HubNetwork network) {}

    /**
     * Per-player minimum interval between exports. It depends on neither a
     * Minecraft object nor a clock of its own: callers pass the time in.
     */
    public static final class Cooldown {
        /**
         * Time, in the caller's milliseconds, of each player's last granted export.
         */
        private final Map<UUID, Long> last = new ConcurrentHashMap<>();

        /**
         * Milliseconds to wait, or 0 out of cooldown.
         */
        public long tryAcquire(UUID player, long now) {
            // Example: a last export at 10,000 and now at 40,000 gives 10,000 + 60,000 - 40,000 =
            // 30,000 ms still to wait; a player with no entry waits 0.
            Long previous = last.get(player);
            long wait = previous == null ? 0L : (previous + COOLDOWN_SECONDS * 1000L - now);
            if (wait > 0) {
                return wait;
            }
            // Before recording this grant, entries older than the window are pruned so the map
            // holds only players still cooling down.
            last.values().removeIf(at -> now - at > COOLDOWN_SECONDS * 1000L);
            // Only a granted call restarts the window; a refused call returned above and left the
            // stored time untouched.
            last.put(player, now);
            return 0L;
        }

        /**
         * Removing the entry lets that player export again at once.
         */
        public void forget(UUID player) {
            last.remove(player);
        }
    }

    /**
     * One shared instance, so the cooldown spans every caller in the process.
     */
    public static final Cooldown COOLDOWN = new Cooldown();

    /**
     * Overrides where export files go; when null they go to the world folder.
     */
    private static volatile Path directoryOverride;

    private ChromaExport() {}

    /**
     * Reduced variant of build that returns null when the subject owns no non-orphaned hub and
     * holds no role, so callers must handle null. It strips the trusted players' ids, drops the
     * export-file retention figure and note, and rewrites the others and erasure notes without the
     * sentence about the file.
     */
    public static JsonObject forCore(
            UUID subject,
            List<Located> networks,
            long nowMillis,
            int orphanRetentionDays,
            int inactiveRetentionDays) {
        JsonObject doc = build(subject, networks, nowMillis, orphanRetentionDays, inactiveRetentionDays);
        JsonArray owned = doc.getAsJsonArray("hubs_owned");
        JsonArray roles = doc.getAsJsonArray("roles_held");
        if (owned.isEmpty() && roles.isEmpty()) {
            return null;
        }
        // Each owned hub loses its trusted_players array; its trusted_players_per_role counts
        // stay.
        for (JsonElement hub : owned) {
            hub.getAsJsonObject().remove("trusted_players");
        }
        doc.getAsJsonObject("retention").remove("export_file_days");
        JsonObject notes = doc.getAsJsonObject("notes");
        notes.remove("retention");
        notes.addProperty("others",
                "No other player is named here. Hubs you own list how many players hold each role; "
                        + "/nerodecor privacy export lists who they are. The owners of hubs you hold a role on are not named.");
        notes.addProperty("erasure",
                "Erasing your data removes you from every trusted list and orphans the hubs you own: "
                        + "their colours stay, their names are replaced, nobody can edit them until an "
                        + "operator claims them, and they are deleted after " + orphanRetentionDays
                        + " days.");
        return doc;
    }

    /**
     * Reads the live networks, the wall clock and the configured retention days.
     */
    public static JsonObject forCore(MinecraftServer server, UUID subject) {
        return forCore(subject, collect(server), System.currentTimeMillis(),
                ChromaConfig.ORPHAN_RETENTION_DAYS.get(), ChromaConfig.INACTIVE_RETENTION_DAYS.get());
    }

    /**
     * Never returns null; hubs_owned and roles_held may both be empty arrays.
     */
    public static JsonObject build(
            UUID subject,
            List<Located> networks,
            long nowMillis,
            int orphanRetentionDays,
            int inactiveRetentionDays) {
        JsonObject root = new JsonObject();
        root.addProperty("mod", "nerodecor");
        root.addProperty("format", FORMAT_VERSION);
        root.addProperty("exported_at", Instant.ofEpochMilli(nowMillis).toString());
        root.addProperty("subject", subject.toString());

        JsonArray owned = new JsonArray();
        JsonArray roles = new JsonArray();
        for (Located at : networks) {
            HubNetwork network = at.network();
            // Orphaned carries no real owner identity; the zero UUID is not this
            // subject. Skip ownership export for it.
            if (network.orphaned()) {
                continue;
            }
            // The else branch means a hub lands in at most one of the two arrays.
            if (network.owner().equals(subject)) {
                owned.add(ownedHub(at));
            } else {
                ChromaRole role = network.trusted().get(subject);
                if (role != null) {
                    JsonObject out = new JsonObject();
                    out.addProperty("dimension", at.dimension());
                    // Ids appear as unpadded lowercase hex, e.g. 255 becomes "ff"; a negative id
                    // gives its 16-digit two's-complement form.
                    out.addProperty("network", Long.toHexString(network.id()));
                    out.addProperty("role", role.id());
                    roles.add(out);
                }
            }
        }
        root.add("hubs_owned", owned);
        root.add("roles_held", roles);

        JsonObject retention = new JsonObject();
        // The inactive retention setting is reported under broken_hub_network_days, the orphan
        // setting under orphaned_network_days.
        retention.addProperty("broken_hub_network_days", inactiveRetentionDays);
        retention.addProperty("orphaned_network_days", orphanRetentionDays);
        retention.addProperty("export_file_days", RETENTION_DAYS);
        root.add("retention", retention);

        JsonObject notes = new JsonObject();
        notes.addProperty("others",
                "The only other players' ids in this file are the ones you trusted on your own hubs "
                        + "(your choice, so your data). The owners of hubs you hold a role on are not named.");
        notes.addProperty("coordinates",
                "Hub coordinates appear only for hubs you own. Players near a hub also receive its "
                        + "position so their game can draw its colours, as with any block.");
        notes.addProperty("world_text",
                "Holo sign and wall screen text is part of the world, like vanilla sign text, and is "
                        + "not recorded against you, so it is not in this file.");
        notes.addProperty("erasure",
                "Erasing your data removes you from every trusted list and orphans the hubs you own: "
                        + "their colours stay, their names are replaced, nobody can edit them until an "
                        + "operator claims them, and they are deleted after " + orphanRetentionDays + " days. "
                        + "This file is deleted too.");
        notes.addProperty("retention", "This file is deleted after 7 days.");
        root.add("notes", notes);

        return root;
    }

    /**
     * Full detail for a hub the subject owns: position, volume, state, zones, scenes and trust
     * grants.
     */
    private static JsonObject ownedHub(Located at) {
        HubNetwork network = at.network();
        JsonObject out = new JsonObject();
        out.addProperty("dimension", at.dimension());
        out.addProperty("network", Long.toHexString(network.id()));

        JsonArray anchor = new JsonArray();
        anchor.add(network.anchorX());
        anchor.add(network.anchorY());
        anchor.add(network.anchorZ());
        out.add("anchor", anchor);

        JsonArray size = new JsonArray();
        size.add(network.sizeX());
        size.add(network.sizeY());
        size.add(network.sizeZ());
        out.add("volume", size);

        out.addProperty("placed", network.active());
        // setActive(false, now) stores the time a hub went inactive; a zero stamp is treated as
        // unknown and no broken_since is written.
        if (!network.active() && network.inactiveSince() > 0L) {
            out.addProperty("broken_since", Instant.ofEpochMilli(network.inactiveSince()).toString());
        }
        out.addProperty("auto_adopt", network.autoAdopt());
        out.addProperty("linked_blocks", network.size());

        JsonArray zones = new JsonArray();
        for (HubNetwork.Zone zone : network.zones()) {
            JsonObject z = new JsonObject();
            z.addProperty("name", zone.name());
            z.addProperty("channel", zone.channel());
            zones.add(z);
        }
        out.add("zones", zones);

        JsonArray scenes = new JsonArray();
        SceneSlots slots = network.scenes();
        // Walks every fixed slot and skips empty ones; slots are reported 1-based, so slot 0
        // appears as 1.
        for (int slot = 0; slot < SceneSlots.SLOTS; slot++) {
            Scene scene = slots.scene(slot);
            if (scene == null) {
                continue;
            }
            JsonObject s = new JsonObject();
            s.addProperty("slot", slot + 1);
            s.addProperty("name", scene.name());
            // A scene whose share code fails to encode is still listed with its slot and name,
            // just without share_code.
            ChromaResult<String> code = SceneCodec.toShareCode(scene);
            if (code.isOk()) {
                s.addProperty("share_code", code.value());
            }
            scenes.add(s);
        }
        out.add("scenes", scenes);
        out.addProperty("scene_trigger", slots.trigger().id());

        // EnumMap keeps roles in enum declaration order; e.g. two players holding the same role
        // produce that role's id mapped to 2. Roles nobody holds are absent.
        Map<ChromaRole, Integer> counts = new EnumMap<>(ChromaRole.class);
        for (ChromaRole role : network.trusted().values()) {
            counts.merge(role, 1, Integer::sum);
        }
        JsonObject trusted = new JsonObject();
        for (Map.Entry<ChromaRole, Integer> e : counts.entrySet()) {
            trusted.addProperty(e.getKey().id(), e.getValue());
        }
        out.add("trusted_players_per_role", trusted);
        JsonArray grants = new JsonArray();
        // Grants appear in the trust table's insertion order, one object per trusted player.
        for (Map.Entry<UUID, ChromaRole> e : network.trusted().entrySet()) {
            JsonObject grant = new JsonObject();
            grant.addProperty("player", e.getKey().toString());
            grant.addProperty("role", e.getValue().id());
            grants.add(grant);
        }
        out.add("trusted_players", grants);
        return out;
    }

    /**
     * Includes orphaned networks too; build is what skips them.
     */
    public static List<Located> collect(MinecraftServer server) {
        List<Located> out = new ArrayList<>();
        for (ServerLevel level : server.getAllLevels()) {
            // The dimension's identifier rendered as a string.
            String dimension = level.dimension().identifier().toString();
            for (HubNetwork network : ChromaNetworks.store(level).all()) {
                out.add(new Located(dimension, network));
            }
        }
        return out;
    }

    public static String toJson(JsonObject document) {
        return GSON.toJson(document);
    }

    /**
     * Re-point export files at another folder; null restores the world folder.
     */
    public static void overrideDirectory(Path directory) {
        directoryOverride = directory;
    }

    /**
     * The override wins when set; otherwise the path is the world root plus nerodecor/exports, and
     * null when there is no server either.
     */
    public static Path directory(MinecraftServer server) {
        Path forced = directoryOverride;
        if (forced != null) {
            return forced;
        }
        return server == null
                ? null
                : server.getWorldPath(LevelResource.ROOT)
                        .resolve("nerodecor")
                        .resolve("exports")
                        .normalize();
    }

    /**
     * The file name is the UUID's string form.
     */
    public static Path file(Path directory, UUID subject) {
        return file(directory, String.valueOf(subject));
    }

    /**
     * The resolved file must be a direct child of the directory: a name like "../x" normalises
     * outside it and "a/b" lands in a subfolder, so both are rejected with IllegalStateException.
     */
    static Path file(Path directory, String name) {
        Path root = directory.normalize();
        Path output = root.resolve(name + ".json").normalize();
        if (!output.startsWith(root) || output.getParent() == null || !output.getParent().equals(root)) {
            throw new IllegalStateException("Unsafe export path");
        }
        return output;
    }

    public static String relativePath(UUID subject) {
        return RELATIVE_DIR + "/" + subject + ".json";
    }

    /**
     * The path is checked before anything is created, so a rejected name leaves the disk
     * untouched. The return value is the relative display path, not the absolute file.
     */
    public static String write(Path directory, UUID subject, JsonObject document) throws IOException {
        Path output = file(directory, subject);
        Files.createDirectories(directory);
        // Permission failures on the directory are ignored, including
        // UnsupportedOperationException from file systems without POSIX attributes.
        try {
            Files.setPosixFilePermissions(directory, OWNER_DIRECTORY);
        } catch (UnsupportedOperationException | IOException ignored) {
        }
        // An existing file is narrowed to owner-only before being overwritten; a new one is
        // created with those permissions. Without POSIX support createFile throws
        // UnsupportedOperationException and writeString then creates the file itself, while an
        // IOException here propagates to the caller.
        try {
            if (Files.exists(output)) {
                Files.setPosixFilePermissions(output, OWNER_FILE);
            } else {
                Files.createFile(output, PosixFilePermissions.asFileAttribute(OWNER_FILE));
            }
        } catch (UnsupportedOperationException ignored) {
        }
        // With no options given, writeString creates the file if absent and truncates it if
        // present.
        Files.writeString(output, toJson(document), StandardCharsets.UTF_8);
        return relativePath(subject);
    }

    /**
     * Returns false for null arguments, a missing file, or any failure; failures are logged by
     * exception class name only.
     */
    public static boolean delete(Path directory, UUID subject) {
        if (directory == null || subject == null) {
            return false;
        }
        try {
            return Files.deleteIfExists(file(directory, subject));
        } catch (IOException | RuntimeException failure) {
            NeroDecorCommon.LOGGER.warn(
                    "[NeroDecor] A Chroma export file could not be deleted ({}).",
                    failure.getClass().getName());
            return false;
        }
    }

    /**
     * Returns how many files were deleted. Only regular .json files are considered. Example:
     * cutoff = now - 7 * 86,400,000 = now - 604,800,000 ms, and a file modified exactly at the
     * cutoff is deleted.
     */
    public static int purgeExpired(Path directory, long nowMillis) {
        if (directory == null || !Files.isDirectory(directory)) {
            return 0;
        }
        long cutoff = nowMillis - RETENTION_DAYS * DAY_MS;
        int removed = 0;
        try (Stream<Path> listing = Files.list(directory)) {
            // The listing is gathered into a list before any deletion. A failure ends the sweep,
            // and the count of files already removed is still returned.
            for (Path file : listing.toList()) {
                if (!Files.isRegularFile(file)
                        || !file.getFileName().toString().endsWith(".json")) {
                    continue;
                }
                if (Files.getLastModifiedTime(file).toMillis() <= cutoff && Files.deleteIfExists(file)) {
                    removed++;
                }
            }
        } catch (IOException | RuntimeException failure) {
            NeroDecorCommon.LOGGER.warn("[NeroDecor] Chroma export retention sweep failed ({}).", failure.getClass().getName());
        }
        return removed;
    }
}
